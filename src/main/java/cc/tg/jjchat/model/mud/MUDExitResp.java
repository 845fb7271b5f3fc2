/*
 * Response with no fields beyond SimpleResponse; it only supplies its own CREATOR.
 */
package cc.tg.jjchat.model.mud;

import cc.tg.jjchat.model.SimpleResponse;

public class MUDExitResp extends SimpleResponse {
    public static final Creator<MUDExitResp> CREATOR = new Creator<>(MUDExitResp.class);
}

/*
 * Response adding no fields to SimpleResponse; it only defines its CREATOR.
 */
package cc.tg.jjchat.model.mud;

import cc.tg.jjchat.model.SimpleResponse;

public class MUDReviseResp extends SimpleResponse {
    public static final Creator<MUDReviseResp> CREATOR = new Creator<>(MUDReviseResp.class);
}

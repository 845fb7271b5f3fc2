/*
 * Profile update response with no fields beyond the base response, plus its own CREATOR.
 */
package cc.tg.jjchat.model.profile;

import cc.tg.jjchat.model.SimpleResponse;

public class ProfileUpdateResp extends SimpleResponse {
    public static final Creator<ProfileUpdateResp> CREATOR = new Creator<>(ProfileUpdateResp.class);
}

/*
 * Profile fetch request with only the base request fields and its own CREATOR.
 */
package cc.tg.jjchat.model.profile;

import cc.tg.jjchat.model.SimpleRequest;

public class ProfileRequest extends SimpleRequest {
    public final static Creator<ProfileRequest> CREATOR = new Creator<>(ProfileRequest.class);
}

/*
 * Adds only a CREATOR, so a parcel rebuilds this type itself.
 */
package cc.tg.jjchat.model.chat;

import android.os.Parcelable;

import cc.tg.jjchat.model.SimpleResponse;

public class SendResp extends SimpleResponse {

    public static final Parcelable.Creator<SendResp> CREATOR = new Creator<>(SendResp.class);
}

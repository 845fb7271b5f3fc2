/*
 * Adds only a CREATOR, so unparcelling by class name builds this type.
 */
package cc.tg.jjchat.model.chat;

import android.os.Parcelable;

public class SendRoomRequest extends Content {

    public static final Parcelable.Creator<SendRoomRequest> CREATOR = new Creator<>(SendRoomRequest.class);
}

/*
 * Adds only a CREATOR, so unparcelling by class name builds this type itself.
 */
package cc.tg.jjchat.model.chat;

import android.os.Parcelable;

import cc.tg.jjchat.model.SimpleRequest;

public class FateDismissRequest extends SimpleRequest {

    public static final Parcelable.Creator<FateDismissRequest> CREATOR = new Creator<>(FateDismissRequest.class);
}

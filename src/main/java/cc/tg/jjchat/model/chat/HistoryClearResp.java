/*
 * Adds only a CREATOR, so unparcelling by class name builds this type.
 */
package cc.tg.jjchat.model.chat;

import android.os.Parcelable;

import cc.tg.jjchat.model.SimpleResponse;

public class HistoryClearResp extends SimpleResponse {

    public static final Parcelable.Creator<HistoryClearResp> CREATOR = new Creator<>(HistoryClearResp.class);
}

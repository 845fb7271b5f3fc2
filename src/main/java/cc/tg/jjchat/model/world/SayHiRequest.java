/*
 * Adds no fields to SimpleRequest; it only declares the static CREATOR that Android requires of
 * every Parcelable class.
 */
package cc.tg.jjchat.model.world;

import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.SimpleRequest;

/**
 * 打招呼请求.
 *
 */
@SuppressWarnings("serial")
public class SayHiRequest extends SimpleRequest {
    
    public static final Parcelable.Creator<SayHiRequest> CREATOR 
        = new BaseEntity.Creator<SayHiRequest>(SayHiRequest.class);
    
}

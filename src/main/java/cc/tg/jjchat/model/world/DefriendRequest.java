/*
 * Adds no fields to SimpleRequest; it only declares the static CREATOR that Android requires of
 * every Parcelable class.
 */
package cc.tg.jjchat.model.world;

import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.SimpleRequest;

/**
 * 拉黑请求.
 *
 */
@SuppressWarnings("serial")
public class DefriendRequest extends SimpleRequest {
    
    public static final Parcelable.Creator<DefriendRequest> CREATOR 
        = new BaseEntity.Creator<DefriendRequest>(DefriendRequest.class);
    
}

/*
 * Adds no fields to SimpleResponse; it only declares the static CREATOR that Android requires of
 * every Parcelable class.
 */
package cc.tg.jjchat.model.world;

import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.SimpleResponse;

/**
 * 拉黑成功的响应.
 *
 */
@SuppressWarnings("serial")
public class DefriendResp extends SimpleResponse {
    
    public static final Parcelable.Creator<DefriendResp> CREATOR 
        = new BaseEntity.Creator<DefriendResp>(DefriendResp.class);
}

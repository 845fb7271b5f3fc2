/*
 * Adds no fields to SimpleResponse; it only declares the CREATOR that Android requires of each
 * Parcelable.
 */
package cc.tg.jjchat.model.world;

import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.SimpleResponse;

/**
 * 打招呼成功的响应.
 *
 */
@SuppressWarnings("serial")
public class SayHiResp extends SimpleResponse {
    
    public static final Parcelable.Creator<SayHiResp> CREATOR 
        = new BaseEntity.Creator<SayHiResp>(SayHiResp.class);
}

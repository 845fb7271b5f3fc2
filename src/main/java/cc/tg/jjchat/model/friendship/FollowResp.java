/*
 * Result of a follow request; it adds no fields to SimpleResponse, only the CREATOR used to
 * rebuild it from a Parcel.
 */
package cc.tg.jjchat.model.friendship;

import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.SimpleResponse;

/**
 * Following result.
 *
 */
public class FollowResp extends SimpleResponse {

    public static final Parcelable.Creator<FollowResp> CREATOR = new BaseEntity.Creator<FollowResp>(FollowResp.class);

}

/*
 * Result of an unfollow request; it adds no fields to SimpleResponse, only the CREATOR used to
 * rebuild it from a Parcel.
 */
package cc.tg.jjchat.model.friendship;

import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.SimpleResponse;

/**
 * UnFollowing result.
 *
 */
public class UnfollowResp extends SimpleResponse {

    public static final Parcelable.Creator<UnfollowResp> CREATOR = new BaseEntity.Creator<UnfollowResp>(
            UnfollowResp.class);

}

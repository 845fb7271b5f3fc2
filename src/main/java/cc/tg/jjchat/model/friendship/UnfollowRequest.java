/*
 * Request for unfollowing another user; it adds nothing to SimpleRequest except the CREATOR that
 * Android uses to rebuild it from a Parcel.
 */
package cc.tg.jjchat.model.friendship;

import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.SimpleRequest;

/**
 * Unfollow another user.
 *
 */
public class UnfollowRequest extends SimpleRequest {

    public static final Parcelable.Creator<UnfollowRequest> CREATOR = new BaseEntity.Creator<UnfollowRequest>(
            UnfollowRequest.class);

}

/*
 * Request for following another user; it adds nothing to SimpleRequest except the CREATOR that
 * Android uses to rebuild it from a Parcel.
 */
package cc.tg.jjchat.model.friendship;

import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.SimpleRequest;

/**
 * Follow another user.
 *
 */
public class FollowRequest extends SimpleRequest {

    public static final Parcelable.Creator<FollowRequest> CREATOR = new BaseEntity.Creator<FollowRequest>(
            FollowRequest.class);

}

/*
 * Event object with no fields, so it parcels to nothing beyond what its CREATOR needs to build a
 * new instance.
 */
package cc.tg.jjchat.model.friendship;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;

/**
 * Friendships event; carries no data.
 *
 */
public class FriendshipsEvent extends BaseEntity {

    public static final Parcelable.Creator<FriendshipsEvent> CREATOR = new BaseEntity.Creator<FriendshipsEvent>(
            FriendshipsEvent.class);

    /**
     * Writes nothing, so readFromParcel must read nothing; adding a field needs a matching write
     * here and read below, in the same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

    }

    @Override
    protected void readFromParcel(Parcel in) {

    }

}

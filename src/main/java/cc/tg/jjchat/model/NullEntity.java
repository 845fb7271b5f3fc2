/*
 * Parcels no fields at all, so an instance reads back as a fresh, empty NullEntity through the
 * shared Creator.
 */
package cc.tg.jjchat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NullEntity extends BaseEntity {

    public static final Parcelable.Creator<NullEntity> CREATOR = new Creator<>(NullEntity.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    protected void readFromParcel(Parcel source) {

    }
}

/*
 * Request for a paged list of follows, fans or friends, chosen by one of the TYPE_ constants plus
 * an optional page number. Both values are parcelled after SimpleRequest's own fields, so
 * writeToParcel and readFromParcel must keep the same order.
 */
package cc.tg.jjchat.model.friendship;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.SimpleRequest;

/**
 * Follows, fans or friends request.
 *
 */
public class FriendshipsRequest extends SimpleRequest {

    /**
     * None type.
     */
    public static final int TYPE_NONE = 0;

    /**
     * follows
     */
    public static final int TYPE_SHOW_FOLLOWS = 1;

    /**
     * fans
     */
    public static final int TYPE_SHOW_FANS = 2;

    /**
     * friends
     */
    public static final int TYPE_SHOW_FRIENDS = 3;

    public static final Parcelable.Creator<FriendshipsRequest> CREATOR = new BaseEntity.Creator<FriendshipsRequest>(
            FriendshipsRequest.class);
    /**
     * page number.
     */
    private Integer p;
    /**
     * type.
     */
    private int mType = TYPE_NONE;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public Integer getP() {
        return p;
    }

    public void setP(Integer p) {
        this.p = p;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Superclass fields come first on both sides. For example, type 2 with p null writes the
        // base fields, the int 2, then a null marker, and reads back as the same two values.
        super.writeToParcel(out, flags);
        out.writeInt(mType);
        out.writeValue(p);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        mType = in.readInt();
        p = (Integer) in.readValue(null);
    }
}

/*
 * Request payload that carries only a user id and is extended by other requests; userid goes first
 * in the parcel so subclass fields follow it.
 */
package cc.tg.jjchat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the requests that name a user: userid is sent to the server under that key.
 */
public class SimpleRequest extends BaseEntity {

    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public static final Parcelable.Creator<SimpleRequest> CREATOR = new Creator<>(SimpleRequest.class);

    /**
     * Subclasses write their own fields after calling super, and read them back the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super is not called, so nothing from BaseEntity goes into the parcel, and readFromParcel
        // must read the same single string.
        dest.writeString(userid);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        userid = source.readString();
    }
}

/*
 * Reply of the auth pages that adds the user id to SimpleResponse; userid is parcelled after the
 * status code.
 */
package cc.tg.jjchat.model.login;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.SimpleResponse;

/**
 * Answer of the auth pages: the user id to log in with.
 */
public class AuthResp extends SimpleResponse {

    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public static final Parcelable.Creator<AuthResp> CREATOR = new Creator<>(AuthResp.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userid);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // Read after super so it lines up with writeToParcel; a null userid stays null.
        userid = source.readString();
    }
}

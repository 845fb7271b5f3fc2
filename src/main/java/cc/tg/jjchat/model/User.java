/*
 * Parcelable user record with four string fields, shared by several list replies. It is extended
 * by UserEx, FellowInfo and SimpleProfile, which append their own fields to the parcel after these
 * four.
 */
package cc.tg.jjchat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user as the server lists it (room members, praisers). The property names are the JSON keys,
 * so a praise list stored as JSON reads back into this class.
 */
public class User extends BaseEntity {

    private String userid;

    private String nickname;

    private String avatar;

    private String sign;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Each subclass declares its own CREATOR, so a parcel read rebuilds the subclass type and not
     * a plain User.
     */
    public static final Parcelable.Creator<User> CREATOR = new Creator<>(User.class);

    /**
     * Subclasses write their own fields after calling super, and read them back the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fixed order is userid, nickname, avatar, sign; readFromParcel reads in the same
        // order, any change must be mirrored there, and subclass fields always come after these.
        dest.writeString(userid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(sign);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        userid = source.readString();
        nickname = source.readString();
        avatar = source.readString();
        sign = source.readString();
    }
}

package cc.tg.jjchat.model.friendship;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;

/**
 * One entry of a follows, fans or friends list. other is 1 when the relation goes both ways;
 * times is the creation time in seconds.
 */
public class FellowInfo extends BaseEntity {

    private String userid;

    private String nickname;

    private String avatar;

    private Integer other;

    private Long times;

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

    public Integer getOther() {
        return other;
    }

    public void setOther(Integer other) {
        this.other = other;
    }

    public Long getTimes() {
        return times;
    }

    public void setTimes(Long times) {
        this.times = times;
    }

    public static final Parcelable.Creator<FellowInfo> CREATOR = new Creator<>(FellowInfo.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeValue(other);
        dest.writeValue(times);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        userid = source.readString();
        nickname = source.readString();
        avatar = source.readString();
        other = (Integer) source.readValue(null);
        times = (Long) source.readValue(null);
    }
}

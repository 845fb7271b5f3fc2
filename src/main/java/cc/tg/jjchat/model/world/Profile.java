package cc.tg.jjchat.model.world;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.Album;
import cc.tg.jjchat.model.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A person found by exploring an area: short profile, city, online status (3 = offline) and
 * albums.
 */
public class Profile extends BaseEntity {

    private String userid;

    private String nickname;

    private String avatar;

    private String city;

    private Integer status;

    private List<Album> albums;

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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    public static final Parcelable.Creator<Profile> CREATOR = new Creator<>(Profile.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(city);
        dest.writeValue(status);
        dest.writeTypedList(albums);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        userid = source.readString();
        nickname = source.readString();
        avatar = source.readString();
        city = source.readString();
        status = (Integer) source.readValue(null);
        // A null list comes back empty.
        albums = new ArrayList<>();
        source.readTypedList(albums, Album.CREATOR);
    }
}

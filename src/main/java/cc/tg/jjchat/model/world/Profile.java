/*
 * Extends UserEx with an online status and an album list, and parcels both after UserEx's own
 * fields, writing and reading status first and then albums.
 */
package cc.tg.jjchat.model.world;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.Album;
import cc.tg.jjchat.model.UserEx;

import java.util.ArrayList;
import java.util.List;

/**
 * A person found by exploring an area: short profile, city, online status (3 = offline) and
 * albums.
 */
public class Profile extends UserEx {

    private Integer status;

    private List<Album> albums;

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
        super.writeToParcel(dest, flags);
        // status goes through writeValue, so a null status comes back as null and not as 0.
        dest.writeValue(status);
        dest.writeTypedList(albums);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        status = (Integer) source.readValue(null);
        // A null list comes back empty.
        albums = new ArrayList<>();
        // Each Album is rebuilt with Album.CREATOR, which mirrors writeTypedList in writeToParcel.
        source.readTypedList(albums, Album.CREATOR);
    }
}

/*
 * Reply that lists photos; the Album entries are parcelled after the status code with
 * writeTypedList and rebuilt through Album.CREATOR.
 */
package cc.tg.jjchat.model.profile;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.Album;
import cc.tg.jjchat.model.SimpleResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's photos. data reads back from a parcel as an ArrayList, which the photo viewer's
 * extra needs.
 */
public class AlbumsResp extends SimpleResponse {
    public static final Parcelable.Creator<AlbumsResp> CREATOR = new Creator<>(AlbumsResp.class);

    private List<Album> data;

    public List<Album> getData() {
        return data;
    }

    /**
     * Any List can be set here; only a parcel round trip guarantees that data is an ArrayList.
     */
    public void setData(List<Album> data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(data);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // A null list written earlier reads back as empty.
        data = new ArrayList<>();
        source.readTypedList(data, Album.CREATOR);
    }
}

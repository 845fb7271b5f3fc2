/*
 * Request with one optional Integer, p, added to the base request fields; it travels as a
 * Parcelable and is rebuilt through CREATOR.
 */
package cc.tg.jjchat.model.profile;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.SimpleRequest;

public class AlbumsRequest extends SimpleRequest {
    public final static Parcelable.Creator<AlbumsRequest> CREATOR = new Creator<>(AlbumsRequest.class);

    // page number, sent to the server under this field name
    private Integer p;

    public Integer getP() {
        return p;
    }

    public void setP(Integer p) {
        this.p = p;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue keeps a null p distinct from zero, and readFromParcel must take it back at
        // this same position, right after the base fields.
        dest.writeValue(p);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        p = (Integer) source.readValue(null);
    }
}

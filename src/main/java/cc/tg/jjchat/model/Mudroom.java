/*
 * Pairs a tid with a nested MudroomBase and parcels both, the nested object as a self-describing
 * value.
 */
package cc.tg.jjchat.model;

import android.os.Parcel;

public class Mudroom extends BaseEntity {

    private Integer tid;
    private MudroomBase mudroom;

    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public MudroomBase getMudroom() {
        return mudroom;
    }

    public void setMudroom(MudroomBase mudroom) {
        this.mudroom = mudroom;
    }

    public static final Creator<Mudroom> CREATOR = new Creator<>(Mudroom.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(tid);
        dest.writeValue(mudroom);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        tid = (Integer)source.readValue(null);
        // writeValue stored the MudroomBase's class name, so its loader is passed to find that
        // class's CREATOR; a null mudroom reads back as null.
        mudroom = (MudroomBase)source.readValue(MudroomBase.class.getClassLoader());
    }
}

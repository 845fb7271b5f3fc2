/*
 * Parcels a tid, a title and an ioc value in that fixed order, with the integers boxed so that a
 * null survives as null.
 */
package cc.tg.jjchat.model;

import android.os.Parcel;

public class Tag extends BaseEntity {

    private Integer tid;
    private String title;
    private Integer ioc;

    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getIoc() {
        return ioc;
    }

    public void setIoc(Integer ioc) {
        this.ioc = ioc;
    }

    public static final Creator<Tag> CREATOR = new Creator<>(Tag.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(tid);
        dest.writeString(title);
        dest.writeValue(ioc);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // Reads must follow the write order exactly: tid, then title, then ioc; a swap misreads
        // the values that follow.
        tid = (Integer)source.readValue(null);
        title = source.readString();
        ioc = (Integer)source.readValue(null);
    }
}

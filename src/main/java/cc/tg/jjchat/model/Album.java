/*
 * Holds an id, four numeric counters, two strings, a Long time value and two more integers, and
 * moves them across Android Parcels. writeToParcel and readFromParcel must list the fields in the
 * same order, because a Parcel carries no field names. BaseEntity.Creator builds the empty object
 * and then calls readFromParcel to fill it.
 */
package cc.tg.jjchat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Album extends BaseEntity {

    /**
     * Boxed types let every numeric field be null; writeValue records a null tag, so a missing
     * value reads back as null rather than 0.
     */
    private Integer id;

    private Integer con;

    private Integer conlen;

    private Integer rew;

    private Integer rewlen;

    private String album;

    private String maxalbum;

    private Long inputtime;

    private Integer diglen;

    private Integer dig;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCon() {
        return con;
    }

    public void setCon(Integer con) {
        this.con = con;
    }

    public Integer getConlen() {
        return conlen;
    }

    public void setConlen(Integer conlen) {
        this.conlen = conlen;
    }

    public Integer getRew() {
        return rew;
    }

    public void setRew(Integer rew) {
        this.rew = rew;
    }

    public Integer getRewlen() {
        return rewlen;
    }

    public void setRewlen(Integer rewlen) {
        this.rewlen = rewlen;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getMaxalbum() {
        return maxalbum;
    }

    public void setMaxalbum(String maxalbum) {
        this.maxalbum = maxalbum;
    }

    public Long getInputtime() {
        return inputtime;
    }

    public void setInputtime(Long inputtime) {
        this.inputtime = inputtime;
    }

    public Integer getDiglen() {
        return diglen;
    }

    public void setDiglen(Integer diglen) {
        this.diglen = diglen;
    }

    public Integer getDig() {
        return dig;
    }

    public void setDig(Integer dig) {
        this.dig = dig;
    }

    /**
     * Parcel looks up this public static field by class name; the shared Creator instantiates
     * Album reflectively and then fills it.
     */
    public static final Parcelable.Creator<Album> CREATOR = new Creator<Album>(Album.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here fixes the layout: id, con, conlen, rew, rewlen, album, maxalbum,
        // inputtime, diglen, dig. A new field must go at the same position in both methods.
        dest.writeValue(id);
        dest.writeValue(con);
        dest.writeValue(conlen);
        dest.writeValue(rew);
        dest.writeValue(rewlen);
        dest.writeString(album);
        dest.writeString(maxalbum);
        dest.writeValue(inputtime);
        dest.writeValue(diglen);
        dest.writeValue(dig);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // readValue(null) is enough because only boxed numbers come back. If the two orders drift
        // apart, a cast here can throw ClassCastException, for example when a Long sits where an
        // Integer is expected.
        id = (Integer)source.readValue(null);
        con = (Integer)source.readValue(null);
        conlen = (Integer)source.readValue(null);
        rew = (Integer)source.readValue(null);
        rewlen = (Integer)source.readValue(null);
        album = source.readString();
        maxalbum = source.readString();
        inputtime = (Long)source.readValue(null);
        diglen = (Integer)source.readValue(null);
        dig = (Integer)source.readValue(null);
    }
}

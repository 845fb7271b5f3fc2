/*
 * Photo upload result holding five string fields, all kept as text. writeToParcel and
 * readFromParcel handle the five in the same order. Unlike the response wrappers in this package,
 * it extends BaseEntity directly and carries no base response fields.
 */
package cc.tg.jjchat.model.profile;

import android.os.Parcel;

import cc.tg.jjchat.model.BaseEntity;

public class PutPhotoResp extends BaseEntity {
    public static Creator<PutPhotoResp> CREATOR = new Creator<>(PutPhotoResp.class);

    private String album;
    private String maxalbum;
    private String id;
    private String did;
    private String inputtime;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getInputtime() {
        return inputtime;
    }

    public void setInputtime(String inputtime) {
        this.inputtime = inputtime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in declaration order, and readFromParcel must read them in exactly
        // that order: strings carry no names, so a swap would silently assign values to the wrong
        // fields.
        dest.writeString(album);
        dest.writeString(maxalbum);
        dest.writeString(id);
        dest.writeString(did);
        dest.writeString(inputtime);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        album = source.readString();
        maxalbum = source.readString();
        id = source.readString();
        did = source.readString();
        inputtime = source.readString();
    }
}

/*
 * Record parcelled inside the msg list of LoginResp.Data, holding four strings plus a boxed times
 * and types. It is rebuilt through CREATOR by readTypedList, so writeToParcel and readFromParcel
 * must stay in step: first mid, msg, foid and toid as strings, then times and types as tagged
 * values.
 */
package cc.tg.jjchat.model.login;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;

public class OfflineMessage extends BaseEntity {

    public static final Parcelable.Creator<OfflineMessage> CREATOR = new BaseEntity.Creator<OfflineMessage>(OfflineMessage.class);

    private String mid;
    private String msg;
    private String foid;
    private String toid;
    /**
     * The boxed Long and Integer let either value be absent; writeValue carries each one with a
     * type tag or a null marker.
     */
    private Long times;
    private Integer types;

    public String getMid() {
        return this.mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFoid() {
        return this.foid;
    }

    public void setFoid(String foid) {
        this.foid = foid;
    }

    public String getToid() {
        return this.toid;
    }

    public void setToid(String toid) {
        this.toid = toid;
    }

    public Long getTimes() {
        return this.times;
    }

    public void setTimes(Long times) {
        this.times = times;
    }

    public Integer getTypes() {
        return this.types;
    }

    public void setTypes(Integer types) {
        this.types = types;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.mid);
        out.writeString(this.msg);
        out.writeString(this.foid);
        out.writeString(this.toid);
        out.writeValue(this.times);
        out.writeValue(this.types);

    }

    @Override
    protected void readFromParcel(Parcel in) {
        this.mid = in.readString();
        this.msg = in.readString();
        this.foid = in.readString();
        this.toid = in.readString();
        // The casts rely on writeValue having stored times as a Long and types as an Integer. For
        // example, times 1000L reads back as a Long 1000, and a null reads back as null.
        this.times = (Long) in.readValue(null);
        this.types = (Integer) in.readValue(null);

    }

}

/*
 * Carries the three values of a report and copies them through an Android Parcel, writing them and
 * reading them back in one fixed order.
 */
package cc.tg.jjchat.model.profile;

import android.os.Parcel;

import cc.tg.jjchat.model.BaseEntity;

/**
 * A report about user uid: id names what is reported, t the kind of report. UserAPI.report puts
 * all three in the page's query string.
 */
public class ReportRequest extends BaseEntity {
    public final static Creator<ReportRequest> CREATOR = new Creator<>(ReportRequest.class);

    private String uid;
    private String id;
    private Integer t;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getT() {
        return t;
    }

    public void setT(Integer t) {
        this.t = t;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(id);
        // writeValue records a type marker with the value, so a null t survives the round trip,
        // which writeInt could not carry.
        dest.writeValue(t);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // Must read uid, id and t in the order writeToParcel wrote them, because a Parcel holds no
        // field names and swapped lines would misread the fields.
        uid = source.readString();
        id = source.readString();
        t = (Integer) source.readValue(null);
    }
}

/*
 * Report response whose only field is an error string, parcelled on its own with no base-class
 * fields.
 */
package cc.tg.jjchat.model.profile;

import android.os.Parcel;

import cc.tg.jjchat.model.BaseEntity;

// {"error":""}
public class ReportResp extends BaseEntity {

    public static Creator<ReportResp> CREATOR = new Creator<>(ReportResp.class);

    private String error;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(error);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // writeString and readString together keep a null error as null.
        error = source.readString();
    }
}

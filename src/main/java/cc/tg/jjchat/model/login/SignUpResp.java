/*
 * Sign-up result that adds a jijiuid string to SimpleResponse; it writes the string after the
 * superclass fields and reads it back from the same position.
 */
package cc.tg.jjchat.model.login;

import android.os.Parcel;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.SimpleResponse;

public class SignUpResp extends SimpleResponse {

    public static BaseEntity.Creator<SignUpResp> CREATOR = new BaseEntity.Creator<SignUpResp>(SignUpResp.class);

    private String jijiuid;

    public SignUpResp() {
        super();
    }

    public String getJijiuid() {
        return this.jijiuid;
    }

    public void setJijiuid(String jijiuid) {
        this.jijiuid = jijiuid;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.jijiuid);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // A null jijiuid is written by writeString as a null string and reads back here as null.
        this.jijiuid = in.readString();
    }

}

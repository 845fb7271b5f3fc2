/*
 * Parcelable request whose only parceled value is the nullable string provinceid; it does not
 * extend MUDRequest, so no mudid is carried.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

import cc.tg.jjchat.model.BaseEntity;

public class MUDGroupRequest extends BaseEntity {
    private String provinceid;
    
    public String getProvinceid() {
        return provinceid;
    }
    
    public void setProvinceid(String provinceid) {
        this.provinceid = provinceid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provinceid);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        provinceid = source.readString();
    }
    
    public static final Creator<MUDGroupRequest> CREATOR = new Creator<>(MUDGroupRequest.class);
}

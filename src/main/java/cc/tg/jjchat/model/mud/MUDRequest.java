/*
 * Base request that parcels one string, mudid. Its subclasses call these methods first and then
 * append their own fields, so mudid sits at the start of their parcel layout.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

import cc.tg.jjchat.model.BaseEntity;

public class MUDRequest extends BaseEntity {
    private String mudid;
    
    public String getMudid() {
        return mudid;
    }
    
    public void setMudid(String mudid) {
        this.mudid = mudid;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mudid);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        mudid = source.readString();
    }
    
    public static final Creator<MUDRequest> CREATOR = new Creator<>(MUDRequest.class);
}

/*
 * Response that adds one nested MUDResp, mudlist, after whatever SimpleResponse parcels. The
 * nested object goes through writeValue with its class name and is rebuilt using MUDResp's class
 * loader, and a null mudlist reads back as null.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

import cc.tg.jjchat.model.SimpleResponse;

public class MUDInfoResp extends SimpleResponse {
    private MUDResp mudlist;

    public MUDResp getMudlist() {
        return mudlist;
    }

    public void setMudlist(MUDResp mudlist) {
        this.mudlist = mudlist;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mudlist);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        mudlist = (MUDResp) source.readValue(MUDResp.class.getClassLoader());
    }
    
    public static final Creator<MUDInfoResp> CREATOR = new Creator<>(MUDInfoResp.class);
}

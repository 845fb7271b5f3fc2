/*
 * Response holding a list of MUDResp entries after the SimpleResponse fields. The list is written
 * with writeTypedList and read into a new ArrayList through MUDResp.CREATOR, with the parent's
 * fields handled first on both sides so the offsets line up.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

import cc.tg.jjchat.model.SimpleResponse;

import java.util.ArrayList;
import java.util.List;

public class MUDListResp extends SimpleResponse {
    private List<MUDResp> mudlist;
    
    public List<MUDResp> getMudlist() {
        return mudlist;
    }
    
    public void setMudlist(List<MUDResp> mudlist) {
        this.mudlist = mudlist;
    }
    
    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        mudlist = new ArrayList<>();
        source.readTypedList(mudlist, MUDResp.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(mudlist);
    }
    
    public static final Creator<MUDListResp> CREATOR = new Creator<>(MUDListResp.class);
}

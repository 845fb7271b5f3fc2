/*
 * Response carrying a list of Mudroom entries after the SimpleResponse fields. The list is written
 * with writeTypedList, which stores no class names, so reading relies on Mudroom.CREATOR to build
 * each entry into a new ArrayList, after the parent's fields on both sides.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

import cc.tg.jjchat.model.Mudroom;
import cc.tg.jjchat.model.SimpleResponse;

import java.util.ArrayList;
import java.util.List;

public class MUDTagUseUpdResp extends SimpleResponse {
    private List<Mudroom> mudroom;
    
    public List<Mudroom> getMudroom() {
        return mudroom;
    }
    
    public void setMudroom(List<Mudroom> mudroom) {
        this.mudroom = mudroom;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(mudroom);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        mudroom = new ArrayList<>();
        source.readTypedList(mudroom, Mudroom.CREATOR);
    }
    
    public static final Creator<MUDTagUseUpdResp> CREATOR = new Creator<>(MUDTagUseUpdResp.class);
}

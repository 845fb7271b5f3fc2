/*
 * Extends SimpleResponse with a list of UserEx entries, placed after the superclass fields in the
 * parcel.
 */
package cc.tg.jjchat.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.SimpleResponse;
import cc.tg.jjchat.model.UserEx;

import java.util.ArrayList;
import java.util.List;

public class FateRandomResp extends SimpleResponse {

    public static final Parcelable.Creator<FateRandomResp> CREATOR = new Creator<>(FateRandomResp.class);

    private List<UserEx> list;

    public List<UserEx> getList() {
        return list;
    }

    public void setList(List<UserEx> list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList records no class for each element, so reading relies on UserEx.CREATOR.
        // The list follows super's fields, and the read side mirrors that order.
        dest.writeTypedList(list);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // A fresh list keeps list non-null after a read.
        list = new ArrayList<>();
        source.readTypedList(list, UserEx.CREATOR);
    }
}

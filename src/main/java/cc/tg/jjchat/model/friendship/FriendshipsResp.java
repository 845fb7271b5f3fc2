/*
 * One page of a relation reply: a nullable total and the page's FellowInfo entries, parcelled in
 * that order after the status code.
 */
package cc.tg.jjchat.model.friendship;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.SimpleResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of follows, fans or friends; max is the total count when the server gives it.
 */
public class FriendshipsResp extends SimpleResponse {

    private Integer max;

    private List<FellowInfo> data;

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public List<FellowInfo> getData() {
        return data;
    }

    public void setData(List<FellowInfo> data) {
        this.data = data;
    }

    public static final Parcelable.Creator<FriendshipsResp> CREATOR = new Creator<>(FriendshipsResp.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // max goes by writeValue, so null stays null; data goes by writeTypedList, which writes
        // each FellowInfo through its own writeToParcel.
        dest.writeValue(max);
        dest.writeTypedList(data);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        max = (Integer) source.readValue(null);
        // A null list comes back empty.
        data = new ArrayList<>();
        // Entries come back through FellowInfo.CREATOR, so the order and field layout must match
        // what FellowInfo writes.
        source.readTypedList(data, FellowInfo.CREATOR);
    }
}

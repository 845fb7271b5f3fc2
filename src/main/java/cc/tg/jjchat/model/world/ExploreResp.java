/*
 * Holds an explore reply on top of the fields SimpleResponse carries and parcels it in one order:
 * the parent's fields, then pid, numbers and the profile list. readFromParcel reads back in that
 * same order.
 */
package cc.tg.jjchat.model.world;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.SimpleResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of exploring: the area (pid), how many people it holds (numbers) and some of them.
 */
public class ExploreResp extends SimpleResponse {

    private Integer pid;

    private Integer numbers;

    private List<Profile> list;

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public Integer getNumbers() {
        return numbers;
    }

    public void setNumbers(Integer numbers) {
        this.numbers = numbers;
    }

    public List<Profile> getList() {
        return list;
    }

    public void setList(List<Profile> list) {
        this.list = list;
    }

    public static final Parcelable.Creator<ExploreResp> CREATOR = new Creator<>(ExploreResp.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first here, and readFromParcel also calls super first, so both
        // sides stay aligned.
        super.writeToParcel(dest, flags);
        dest.writeValue(pid);
        dest.writeValue(numbers);
        // writeTypedList writes each Profile through its own writeToParcel, and readFromParcel
        // rebuilds them with Profile.CREATOR.
        dest.writeTypedList(list);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // The cast matches the Integer or null that writeValue stored at this position.
        pid = (Integer) source.readValue(null);
        numbers = (Integer) source.readValue(null);
        // A null list comes back empty.
        list = new ArrayList<>();
        source.readTypedList(list, Profile.CREATOR);
    }
}

/*
 * Entry of a relation list: a User plus the two-way flag and a creation time, appended to the
 * parcel after the User fields.
 */
package cc.tg.jjchat.model.friendship;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.User;

/**
 * One entry of a follows, fans or friends list. other is 1 when the relation goes both ways;
 * times is the creation time in seconds.
 */
public class FellowInfo extends User {

    private Integer other;

    /**
     * Seconds, not milliseconds: multiply by 1000 before building a java.util.Date, so 1000
     * becomes 1000000 ms.
     */
    private Long times;

    public Integer getOther() {
        return other;
    }

    public void setOther(Integer other) {
        this.other = other;
    }

    public Long getTimes() {
        return times;
    }

    public void setTimes(Long times) {
        this.times = times;
    }

    public static final Parcelable.Creator<FellowInfo> CREATOR = new Creator<>(FellowInfo.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue keeps null for both boxed fields; times is written as a Long, so it must be
        // cast back to Long, not Integer.
        dest.writeValue(other);
        dest.writeValue(times);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        other = (Integer) source.readValue(null);
        times = (Long) source.readValue(null);
    }
}

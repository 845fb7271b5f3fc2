/*
 * User subclass that appends one city string to the parcel after the four User fields.
 */
package cc.tg.jjchat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user with the city the server places him in (fate shuffle results).
 */
public class UserEx extends User {

    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public static final Parcelable.Creator<UserEx> CREATOR = new Creator<>(UserEx.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Calling super first keeps the layout as the User fields then city; readFromParcel
        // mirrors that order.
        super.writeToParcel(dest, flags);
        dest.writeString(city);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        city = source.readString();
    }
}

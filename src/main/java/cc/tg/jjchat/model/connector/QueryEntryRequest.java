/*
 * Gate request that carries one name string; the QueryEntryResp it gets back names the connector
 * to log in on.
 */
package cc.tg.jjchat.model.connector;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;

/**
 * Asks the gate which connector serves this user; username is the openid, userid or login name.
 */
public class QueryEntryRequest extends BaseEntity {

    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public static final Parcelable.Creator<QueryEntryRequest> CREATOR = new Creator<>(QueryEntryRequest.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only username goes into the parcel, because BaseEntity's writeToParcel is not called.
        dest.writeString(username);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        username = source.readString();
    }
}

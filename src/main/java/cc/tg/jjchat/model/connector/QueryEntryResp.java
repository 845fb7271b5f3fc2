/*
 * Gate reply with the connector's host and port, parcelled after the status code.
 */
package cc.tg.jjchat.model.connector;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.SimpleResponse;

/**
 * The gate's answer: host and port of the connector to log in on.
 */
public class QueryEntryResp extends SimpleResponse {

    private String host;

    /**
     * A primitive int, so an absent port reads as 0 rather than null; check the code before using
     * it.
     */
    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public static final Parcelable.Creator<QueryEntryResp> CREATOR = new Creator<>(QueryEntryResp.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(host);
        // writeInt always takes four bytes and carries no null marker, which a primitive never
        // needs.
        dest.writeInt(port);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        host = source.readString();
        port = source.readInt();
    }
}

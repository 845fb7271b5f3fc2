/*
 * Payload of a room message: recipient, message kind, text and client id. They are written after
 * MUDRequest's fields in that order and read back the same way.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

/**
 * A message for the room mudid. toid names an @member and may be null; cid is the client's own
 * message id and may be null too.
 */
public class MUDSendRequest extends MUDRequest {
    private String toid;

    private Integer types;

    private String content;

    private String cid;

    public String getToid() {
        return toid;
    }

    public void setToid(String toid) {
        this.toid = toid;
    }

    public Integer getTypes() {
        return types;
    }

    public void setTypes(Integer types) {
        this.types = types;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(toid);
        // types goes by writeValue so null survives; the strings use writeString, which also
        // carries null.
        dest.writeValue(types);
        dest.writeString(content);
        dest.writeString(cid);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // super.readFromParcel consumes MUDRequest's fields first, so any change to that layout
        // shifts every field read here.
        super.readFromParcel(source);
        toid = source.readString();
        types = (Integer) source.readValue(null);
        content = source.readString();
        cid = source.readString();
    }

    public static final Creator<MUDSendRequest> CREATOR = new Creator<>(MUDSendRequest.class);
}

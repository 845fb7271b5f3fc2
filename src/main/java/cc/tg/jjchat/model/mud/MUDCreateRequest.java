/*
 * Payload for opening a room: the SimpleRequest userid plus a nullable room kind, parcelled after
 * it.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

import cc.tg.jjchat.model.SimpleRequest;

/**
 * Opens a room with the user named by userid. types 0 asks for a private room.
 */
public class MUDCreateRequest extends SimpleRequest {
    private Integer types;

    public Integer getTypes() {
        return types;
    }

    public void setTypes(Integer types) {
        this.types = types;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue keeps a null types as null, so an unset kind is never parcelled as 0, the
        // private-room value.
        dest.writeValue(types);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        types = (Integer) source.readValue(null);
    }

    public static final Creator<MUDCreateRequest> CREATOR = new Creator<>(MUDCreateRequest.class);
}

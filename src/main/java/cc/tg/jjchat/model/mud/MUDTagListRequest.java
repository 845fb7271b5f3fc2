/*
 * Request for a batch of tags; the nullable kind value is the only thing it parcels.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

import cc.tg.jjchat.model.BaseEntity;

/**
 * Asks for a batch of tags of one kind (types 2: desire tags).
 */
public class MUDTagListRequest extends BaseEntity {
    private Integer types;

    public Integer getTypes() {
        return types;
    }

    public void setTypes(Integer types) {
        this.types = types;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null kind; super is not called, so BaseEntity adds nothing to the
        // parcel.
        dest.writeValue(types);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        types = (Integer) source.readValue(null);
    }

    public static final Creator<MUDTagListRequest> CREATOR = new Creator<>(MUDTagListRequest.class);
}

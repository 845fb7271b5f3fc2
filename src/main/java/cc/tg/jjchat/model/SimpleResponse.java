/*
 * Reply payload base that adds a nullable status code to BaseResponse and parcels it after the
 * parent's fields.
 */
package cc.tg.jjchat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the server replies: code is 200 on success, anything else (or null) is a failure.
 */
public class SimpleResponse extends BaseResponse {

    private Integer code;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public static final Parcelable.Creator<SimpleResponse> CREATOR = new Creator<>(SimpleResponse.class);

    /**
     * BaseResponse fields first, then code; subclasses add theirs after calling super.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue tags the value with its type, so a null code survives the round trip as null
        // instead of becoming 0.
        dest.writeValue(code);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // A null class loader is enough here because an Integer value is read without loading any
        // class.
        code = (Integer) source.readValue(null);
    }
}

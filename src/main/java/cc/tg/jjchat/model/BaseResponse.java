package cc.tg.jjchat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries only a request id across a Parcel. It is written with writeValue, so a null id survives
 * the round trip as null.
 */
public class BaseResponse extends BaseEntity {

    private Integer mRequestId;

    public Integer getRequestId() {
        return mRequestId;
    }

    public void setRequestId(Integer requestId) {
        mRequestId = requestId;
    }

    public static final Parcelable.Creator<BaseResponse> CREATOR = new Creator<>(BaseResponse.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses that extend this layout must call super first on both sides, so the id stays
        // at the front of the parcel.
        dest.writeValue(mRequestId);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        mRequestId = (Integer) source.readValue(null);
    }
}

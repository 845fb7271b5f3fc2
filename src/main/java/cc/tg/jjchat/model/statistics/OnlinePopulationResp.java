/*
 * Parcelable reply that adds one nullable Integer, quan, to the fields of SimpleResponse.
 */
package cc.tg.jjchat.model.statistics;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.SimpleResponse;

@SuppressWarnings("serial")
public class OnlinePopulationResp extends SimpleResponse {

    public static final Parcelable.Creator<OnlinePopulationResp> CREATOR 
        = new BaseEntity.Creator<OnlinePopulationResp>(OnlinePopulationResp.class);
    
    private Integer quan;

    public Integer getQuan() {
        return quan;
    }

    public void setQuan(Integer quan) {
        this.quan = quan;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first; readFromParcel reads them back in the same order, so quan
        // must stay last in both methods.
        super.writeToParcel(dest, flags);
        dest.writeValue(quan);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // writeValue tags the value's type, so a null quan survives the round trip as null.
        quan = (Integer) source.readValue(null);
    }

}

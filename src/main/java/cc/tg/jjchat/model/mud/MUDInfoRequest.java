/*
 * Extends the mudid request with one nullable Integer p; the parent's mudid is parceled first and
 * p follows, so reading must call super before taking p.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

public class MUDInfoRequest extends MUDRequest {
    private Integer p;

    public Integer getP() {
        return p;
    }

    public void setP(Integer p) {
        this.p = p;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(p);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        p = (Integer) source.readValue(null);
    }
    
    public static final Creator<MUDInfoRequest> CREATOR = new Creator<>(MUDInfoRequest.class);
}

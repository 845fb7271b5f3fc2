/*
 * Request that adds one nullable Long, rows, after the inherited mudid; it is written with
 * writeValue and read back with a Long cast, with the parent's field handled first on both sides.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

public class MUDPraiseRequest extends MUDRequest {
    private Long rows;
    
    public Long getRows() {
        return rows;
    }
    
    public void setRows(Long rows) {
        this.rows = rows;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(rows);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        rows = (Long) source.readValue(null);
    }
    
    public static final Creator<MUDPraiseRequest> CREATOR = new Creator<>(MUDPraiseRequest.class);
}

/*
 * Request that appends two optional values, rows and p, after the inherited mudid. Both start as
 * null and are written with writeValue, so an unset value stays null after the round trip; reading
 * keeps the same order, rows before p.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

public class MUDListMessagesRequest extends MUDRequest {
    private Long rows = null;
    
    private Integer p = null;
    
    public Long getRows() {
        return rows;
    }

    public void setRows(Long rows) {
        this.rows = rows;
    }

    public Integer getP() {
        return p;
    }

    public void setP(Integer p) {
        this.p = p;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(rows);
        dest.writeValue(p);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        rows = (Long) source.readValue(null);
        p = (Integer) source.readValue(null);
    }
    
    public static final Creator<MUDListMessagesRequest> CREATOR = new Creator<>(MUDListMessagesRequest.class);
}

/*
 * Request that adds rows as a nullable Integer after the inherited mudid; here rows is written and
 * cast as Integer, not Long, and the read cast must match what the writer stored.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

public class MUDReviseRequest extends MUDRequest {
    private Integer rows;
    
    public Integer getRows() {
        return rows;
    }
    
    public void setRows(Integer rows) {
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
        rows = (Integer) source.readValue(null);
    }
    
    public static final Creator<MUDReviseRequest> CREATOR = new Creator<>(MUDReviseRequest.class);
}

/*
 * Response that appends a string cid and a nullable Long rows after the SimpleResponse fields.
 * readFromParcel and writeToParcel appear in opposite source order, but both handle the parent
 * first, then cid, then rows, so the layouts match.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

import cc.tg.jjchat.model.SimpleResponse;

public class MUDSendResp extends SimpleResponse {
    private String cid;
    
    private Long rows;
    
    public String getCid() {
        return cid;
    }
    
    public void setCid(String cid) {
        this.cid = cid;
    }
    
    public Long getRows() {
        return rows;
    }
    
    public void setRows(Long rows) {
        this.rows = rows;
    }
    
    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        cid = source.readString();
        rows = (Long) source.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(cid);
        dest.writeValue(rows);
    }
    
    public static final Creator<MUDSendResp> CREATOR = new Creator<>(MUDSendResp.class);
}

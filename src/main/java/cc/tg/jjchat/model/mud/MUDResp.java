/*
 * Response describing one entry with mudid, types, a list of user strings, userct, rows and
 * online, on top of the SimpleResponse fields. It is parceled on its own and nested in MUDListResp
 * and MUDInfoResp, which rely on its CREATOR and class loader.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

import cc.tg.jjchat.model.SimpleResponse;

import java.util.ArrayList;
import java.util.List;

public class MUDResp extends SimpleResponse {
    private String mudid;
    
    private Integer types;
    
    private List<String> users;
    
    private Integer userct;
    
    private Long rows;
    
    private Integer online;
    
    public String getMudid() {
        return mudid;
    }
    
    public void setMudid(String mudid) {
        this.mudid = mudid;
    }
    
    public Integer getTypes() {
        return types;
    }
    
    public void setTypes(Integer types) {
        this.types = types;
    }
    
    public List<String> getUsers() {
        return users;
    }
    
    public void setUsers(List<String> users) {
        this.users = users;
    }
    
    public Integer getUserct() {
        return userct;
    }
    
    public void setUserct(Integer userct) {
        this.userct = userct;
    }
    
    public Long getRows() {
        return rows;
    }
    
    public void setRows(Long rows) {
        this.rows = rows;
    }
    
    public Integer getOnline() {
        return online;
    }
    
    public void setOnline(Integer online) {
        this.online = online;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeStringList stores the count and then each string; users is written ahead of mudid
        // and the numbers, so the reader must take it first too.
        dest.writeStringList(users);
        dest.writeString(mudid);
        dest.writeValue(types);
        dest.writeValue(userct);
        dest.writeValue(rows);
        dest.writeValue(online);
    }
    
    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // A new list is created for readStringList to fill, so users is a fresh list after reading
        // and not the one held before.
        users = new ArrayList<>();
        source.readStringList(users);
        mudid = source.readString();
        types = (Integer) source.readValue(null);
        userct = (Integer) source.readValue(null);
        rows = (Long) source.readValue(null);
        online = (Integer) source.readValue(null);
    }
    
    public static final Creator<MUDResp> CREATOR = new Creator<>(MUDResp.class);
}

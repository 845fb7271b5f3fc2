/*
 * Response carrying a list of Content entries after the SimpleResponse fields. Each Content is a
 * flat record of rows, msg, times, types, toid, userid, mypraise, praise and a nested list of User
 * objects; it does not extend the shared event base, so it carries userid but no mudid. The outer
 * list and each inner users list go through writeTypedList and come back through readTypedList
 * with the matching CREATOR, so entries are rebuilt without class names in the stream.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.SimpleResponse;
import cc.tg.jjchat.model.User;

import java.util.ArrayList;
import java.util.List;

public class MUDListMessagesResp extends SimpleResponse {
    /**
     * Field order in writeToParcel and readFromParcel must match one for one; a new field has to
     * be added at the same position in both methods.
     */
    public static class Content extends BaseEntity {
        private Long rows;
        
        private String msg;
        
        private Long times;
        
        private Integer types;
        
        private String toid;
        
        private String userid;
        
        private Integer mypraise;
        
        private Integer praise;
        
        private List<User> users;
        
        public Long getRows() {
            return rows;
        }
        
        public void setRows(Long rows) {
            this.rows = rows;
        }
        
        public String getMsg() {
            return msg;
        }
        
        public void setMsg(String msg) {
            this.msg = msg;
        }
        
        public Long getTimes() {
            return times;
        }
        
        public void setTimes(Long times) {
            this.times = times;
        }
        
        public Integer getTypes() {
            return types;
        }
        
        public void setTypes(Integer types) {
            this.types = types;
        }
        
        public String getToid() {
            return toid;
        }
        
        public void setToid(String toid) {
            this.toid = toid;
        }
        
        public String getUserid() {
            return userid;
        }
        
        public void setUserid(String userid) {
            this.userid = userid;
        }
        
        public Integer getMypraise() {
            return mypraise;
        }
        
        public void setMypraise(Integer mypraise) {
            this.mypraise = mypraise;
        }
        
        public Integer getPraise() {
            return praise;
        }
        
        public void setPraise(Integer praise) {
            this.praise = praise;
        }
        
        public List<User> getUsers() {
            return users;
        }
        
        public void setUsers(List<User> users) {
            this.users = users;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(rows);
            dest.writeString(msg);
            dest.writeValue(times);
            dest.writeValue(types);
            dest.writeString(toid);
            dest.writeString(userid);
            dest.writeValue(mypraise);
            dest.writeValue(praise);
            // writeTypedList stores the size and then each User without a class name, which is why
            // the reader must name User.CREATOR.
            dest.writeTypedList(users);
        }
        
        @Override
        protected void readFromParcel(Parcel source) {
            rows = (Long) source.readValue(null);
            msg = source.readString();
            times = (Long) source.readValue(null);
            types = (Integer) source.readValue(null);
            toid = source.readString();
            userid = source.readString();
            mypraise = (Integer) source.readValue(null);
            praise = (Integer) source.readValue(null);
            // A fresh list is made before reading, so users never keeps entries from an earlier
            // read.
            users = new ArrayList<>();
            source.readTypedList(users, User.CREATOR);
        }
        
        public static final Creator<Content> CREATOR = new Creator<>(Content.class);
    }

    private List<Content> mudlist;
    
    public List<Content> getMudlist() {
        return mudlist;
    }
    
    public void setMudlist(List<Content> mudlist) {
        this.mudlist = mudlist;
    }
    
    /**
     * The outer list is rebuilt the same way, a new ArrayList filled through Content.CREATOR,
     * after the parent's fields have been read.
     */
    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        mudlist = new ArrayList<>();
        source.readTypedList(mudlist, Content.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super must write first because readFromParcel reads the parent's fields before the list.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(mudlist);
    }

    public static final Creator<MUDListMessagesResp> CREATOR = new Creator<>(MUDListMessagesResp.class);
}

/*
 * Wraps a single Body in a parcelable envelope, where Body adds rows, types, msg, toid and times
 * to the shared event base. The outer writeToParcel hands the whole body to Parcel.writeValue,
 * which stores its class name with it, and readFromParcel rebuilds it through Body's class loader.
 * Inside Body, the base's two strings come first, then the five own fields, and reading mirrors
 * that order.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

import cc.tg.jjchat.model.BaseEntity;

public class MUDChatEvent extends BaseEntity {
    public static class Body extends BaseEventBody {
        private Long rows;
        
        private Integer types;
        
        private String msg;
        
        private String toid;
        
        private Long times;
        
        public Long getRows() {
            return rows;
        }

        public void setRows(Long rows) {
            this.rows = rows;
        }

        public Integer getTypes() {
            return types;
        }

        public void setTypes(Integer types) {
            this.types = types;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getToid() {
            return toid;
        }

        public void setToid(String toid) {
            this.toid = toid;
        }
        
        public Long getTimes() {
            return times;
        }
        
        public void setTimes(Long times) {
            this.times = times;
        }

        /**
         * Boxed numbers go through writeValue so a null survives the round trip; writeString also
         * keeps null strings.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeValue(rows);
            dest.writeValue(types);
            dest.writeString(msg);
            dest.writeString(toid);
            dest.writeValue(times);
        }

        @Override
        protected void readFromParcel(Parcel source) {
            super.readFromParcel(source);
            // Each cast relies on the writer having stored that same boxed type; a null written by
            // writeValue comes back as null.
            rows = (Long) source.readValue(null);
            types = (Integer) source.readValue(null);
            msg = source.readString();
            toid = source.readString();
            times = (Long) source.readValue(null);
        }
        
        public static final Creator<Body> CREATOR = new Creator<>(Body.class);
    }

    private Body body;
    
    public Body getBody() {
        return body;
    }
    
    public void setBody(Body body) {
        this.body = body;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(body);
    }

    /**
     * Body's class loader lets the parcel find the Body class named in the stream; a null body
     * reads back as null.
     */
    @Override
    protected void readFromParcel(Parcel source) {
        body = (Body) source.readValue(Body.class.getClassLoader());
    }
    
    public static final Creator<MUDChatEvent> CREATOR = new Creator<>(MUDChatEvent.class);
}

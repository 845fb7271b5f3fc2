/*
 * Envelope for a Body that extends the shared event base with rows, times and avatar. The envelope
 * writes the body as one value carrying its class name and reads it back through Body's class
 * loader. Inside the body the order is mudid, userid, rows, times, avatar.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

import cc.tg.jjchat.model.BaseEntity;

public class MUDPraiseEvent extends BaseEntity {
    public static class Body extends BaseEventBody {
        private Long rows;
        
        private Long times;
        
        private String avatar;
        
        public Long getRows() {
            return rows;
        }
        
        public void setRows(Long rows) {
            this.rows = rows;
        }
        
        public Long getTimes() {
            return times;
        }
        
        public void setTimes(Long times) {
            this.times = times;
        }
        
        public String getAvatar() {
            return avatar;
        }
        
        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        /**
         * rows and times are boxed Longs written with writeValue so null stays null; avatar uses
         * writeString, which also keeps null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeValue(rows);
            dest.writeValue(times);
            dest.writeString(avatar);
        }

        @Override
        protected void readFromParcel(Parcel source) {
            super.readFromParcel(source);
            // The two Long casts must stay in the written order; reading times before rows would
            // swap their values without any error.
            rows = (Long) source.readValue(null);
            times = (Long) source.readValue(null);
            avatar = source.readString();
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

    @Override
    protected void readFromParcel(Parcel source) {
        body = (Body) source.readValue(Body.class.getClassLoader());
    }
    
    public static final Creator<MUDPraiseEvent> CREATOR = new Creator<>(MUDPraiseEvent.class);
}

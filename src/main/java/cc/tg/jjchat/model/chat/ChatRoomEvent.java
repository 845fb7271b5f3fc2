/*
 * Carries a User and a nested Body with a userid, a message and a Long times value, and parcels
 * both. The outer methods write them user first, then body, as self-describing values, so reading
 * passes each class's loader. Body writes its own three fields in a fixed order.
 */
package cc.tg.jjchat.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.User;

public class ChatRoomEvent extends BaseEntity {

    /**
     * Both fields may be null; writeValue records a null tag and readValue returns null for it.
     */
    private User mUser;

    private Body body;

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static final Parcelable.Creator<ChatRoomEvent> CREATOR = new Creator<>(ChatRoomEvent.class);


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mUser);
        dest.writeValue(body);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // The order must match writeToParcel: user first, then body.
        mUser = (User)source.readValue(User.class.getClassLoader());
        body = (Body)source.readValue(Body.class.getClassLoader());
    }

    public static class Body extends BaseEntity {

        private String userid;

        private String msg;

        private Long times;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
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

        /**
         * This Body is a different class from ChatEvent.Body, and Parcel finds this CREATOR by its
         * written class name.
         */
        public static final Parcelable.Creator<Body> CREATOR = new Creator<>(Body.class);

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(userid);
            dest.writeString(msg);
            dest.writeValue(times);
        }

        @Override
        protected void readFromParcel(Parcel source) {
            userid = source.readString();
            msg = source.readString();
            times = (Long)source.readValue(null);
        }
    }
}

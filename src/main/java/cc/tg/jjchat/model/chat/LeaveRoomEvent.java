/*
 * Carries a User and a nested Body holding only a userid, and parcels them user first, then body.
 */
package cc.tg.jjchat.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.User;

public class LeaveRoomEvent extends BaseEntity {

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

    /**
     * Builds a LeaveRoomEvent reflectively and then calls readFromParcel to fill it.
     */
    public static final Parcelable.Creator<LeaveRoomEvent> CREATOR = new Creator<>(LeaveRoomEvent.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The user and body are written with their class names, so readFromParcel passes their
        // loaders to rebuild them. A null user or body reads back as null.
        dest.writeValue(mUser);
        dest.writeValue(body);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // Reading must follow the write order: user, then body.
        mUser = (User)source.readValue(User.class.getClassLoader());
        body = (Body)source.readValue(Body.class.getClassLoader());
    }

    /**
     * Holds only the userid string; writeString and readString keep a null userid as null.
     */
    public static class Body extends BaseEntity {

        private String userid;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        /**
         * Parcel finds this CREATOR through the class name written by the outer writeValue, so
         * Body needs its own.
         */
        public static final Parcelable.Creator<Body> CREATOR = new Creator<>(Body.class);


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(userid);
        }

        @Override
        protected void readFromParcel(Parcel source) {
            userid = source.readString();
        }
    }
}

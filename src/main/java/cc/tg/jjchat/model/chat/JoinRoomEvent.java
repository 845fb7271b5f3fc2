/*
 * Wraps one Body that extends User with a followuserid. The Body is parceled as a self-describing
 * value and read back with Body's loader.
 */
package cc.tg.jjchat.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.User;

public class JoinRoomEvent extends BaseEntity {

    private Body body;

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static final Parcelable.Creator<JoinRoomEvent> CREATOR = new Creator<>(JoinRoomEvent.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(body);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        body = (Body)source.readValue(Body.class.getClassLoader());
    }

    /**
     * The parcel layout is User's fields first, then followuserid. Both methods call super before
     * their own field, so the two sides line up.
     */
    public static class Body extends User {

        private String followuserid;

        public String getFollowuserid() {
            return followuserid;
        }

        public void setFollowuserid(String followuserid) {
            this.followuserid = followuserid;
        }

        /**
         * Declaring a CREATOR here makes reading by class name build a Body rather than a plain
         * User.
         */
        public static final Parcelable.Creator<Body> CREATOR = new Creator<>(Body.class);

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(followuserid);
        }

        @Override
        protected void readFromParcel(Parcel source) {
            super.readFromParcel(source);
            followuserid = source.readString();
        }
    }
}

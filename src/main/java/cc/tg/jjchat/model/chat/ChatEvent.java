/*
 * Wraps a single nested Body holding a foid, a message text, a Long times value and a types
 * integer, and parcels it. The outer writeToParcel stores Body as a self-describing value, so
 * readFromParcel must pass Body's loader. Body itself writes its four fields in a fixed order.
 */
package cc.tg.jjchat.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;

public class ChatEvent extends BaseEntity {

    private Body body;

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static final Creator<ChatEvent> CREATOR = new Creator<>(ChatEvent.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(body);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // Body's class name was written, so its loader lets Parcel find Body.CREATOR; a null body
        // reads back as null.
        body = (Body)source.readValue(Body.class.getClassLoader());
    }

    public static class Body extends BaseEntity {

        private String foid;
        private String msg;
        private Long times;
        private Integer types;

        public String getFoid() {
            return foid;
        }

        public void setFoid(String foid) {
            this.foid = foid;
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

        /**
         * Body needs its own CREATOR because the outer class parcels it by class name. Without it,
         * that lookup has nothing to build a Body from.
         */
        public static final Parcelable.Creator<Body> CREATOR = new Creator<>(Body.class);

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(foid);
            dest.writeString(msg);
            dest.writeValue(times);
            dest.writeValue(types);
        }

        @Override
        protected void readFromParcel(Parcel source) {
            // Same order as writeToParcel: foid, msg, times, types.
            foid = source.readString();
            msg = source.readString();
            times = (Long)source.readValue(null);
            types = (Integer)source.readValue(null);
        }
    }
}

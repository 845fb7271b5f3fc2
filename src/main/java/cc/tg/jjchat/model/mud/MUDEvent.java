/*
 * Parcelable envelope around a Body that adds no fields, so the body carries only the mudid and
 * userid of the shared event base, stored with its class name via writeValue and read back through
 * Body's class loader.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

import cc.tg.jjchat.model.BaseEntity;

public class MUDEvent extends BaseEntity {
    public static class Body extends BaseEventBody {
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
    
    public static final Creator<MUDEvent> CREATOR = new Creator<>(MUDEvent.class);
}

/*
 * Envelope for a Body that extends the shared event base with one nullable Integer, types. The
 * body is parceled as a whole value, class name included, and rebuilt through Body's class loader;
 * inside it, mudid and userid come first and types last.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

import cc.tg.jjchat.model.BaseEntity;

public class MUDJoinEvent extends BaseEntity {
    public static class Body extends BaseEventBody {
        private Integer types;
        
        public Integer getTypes() {
            return types;
        }
        
        public void setTypes(Integer types) {
            this.types = types;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeValue(types);
        }

        @Override
        protected void readFromParcel(Parcel source) {
            super.readFromParcel(source);
            // A null class loader is enough here because a boxed Integer needs no app class to be
            // found.
            types = (Integer) source.readValue(null);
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
    
    public static final Creator<MUDJoinEvent> CREATOR = new Creator<>(MUDJoinEvent.class);
}

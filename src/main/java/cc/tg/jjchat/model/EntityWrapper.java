/*
 * Puts one entity in a Bundle under a fixed key and gets it back.
 */
package cc.tg.jjchat.model;

import android.os.Bundle;

public class EntityWrapper {

    private Bundle mBundle;

    public <T extends BaseEntity> EntityWrapper(T entity) {
        this(new Bundle(entity.getClass().getClassLoader()));
        mBundle.putParcelable("cc.tg.jjchat.extra.REQUEST_RESULT", entity);
    }

    public EntityWrapper(Bundle bundle) {
        mBundle = bundle;
    }

    public Bundle toBundle() {
        return mBundle;
    }

    public <T extends BaseEntity> T toEntity(Class<T> clazz) {
        if (clazz != null) {
            // The Bundle may still hold raw parcel data, so it needs a loader that can find the
            // entity's CREATOR. clazz only picks the loader; the result is not checked against it.
            mBundle.setClassLoader(clazz.getClassLoader());
        }
        return mBundle.getParcelable("cc.tg.jjchat.extra.REQUEST_RESULT");
    }
}

package cc.tg.jjchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * Base for the Parcelable models. Subclasses write their fields in writeToParcel and read them
 * back in readFromParcel. Each subclass exposes a CREATOR built from the nested Creator, which
 * needs a no-arg constructor it can reach.
 */
public abstract class BaseEntity implements Parcelable {

    @Override
    public int describeContents() {
        // Zero declares that the parceled data holds no file descriptors or other special objects.
        return 0;
    }

    protected abstract void readFromParcel(Parcel source);

    /**
     * Creates entities reflectively through their no-arg constructor and fills them via readFromParcel.
     */
    public static class Creator<T extends BaseEntity> implements Parcelable.Creator<T> {

        private final Class<T> mClazz;

        public Creator(Class<T> clazz) {
            mClazz = clazz;
        }

        @Override
        public T createFromParcel(Parcel source) {
            try {
                T obj = mClazz.newInstance();
                obj.readFromParcel(source);
                return obj;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Reached after either reflection failure; the caller then gets null instead of an
            // exception.
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            return (T[])Array.newInstance(mClazz, size);
        }
    }
}

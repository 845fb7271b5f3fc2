/*
 * An immutable pair of a push's origin and its converted body, set once in the constructor and
 * only read afterwards.
 */
package cc.tg.jjchat.net;

/**
 * A push received from the server: the client it came from and its body, already converted.
 */
public class PushEvent<E> {

    private final Object mSource;

    private final E mData;

    public PushEvent(Object source, E data) {
        mSource = source;
        mData = data;
    }

    public Object getSource() {
        return mSource;
    }

    public E getData() {
        return mData;
    }
}

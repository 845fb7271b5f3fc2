/*
 * Payload of the chosen tags: a list of Integer tag ids, parcelled as a generic list.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

import cc.tg.jjchat.model.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag ids the user has chosen, duplicates kept.
 */
public class MUDTagUseUpdRequest extends BaseEntity {
    private List<Integer> tids;

    public List<Integer> getTids() {
        return tids;
    }

    public void setTids(List<Integer> tids) {
        this.tids = tids;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList tags each element with its type, so the elements must be Integers to read back
        // into this list; null elements survive as null.
        dest.writeList(tids);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // A null list written earlier reads back as empty.
        tids = new ArrayList<>();
        // Integer's class loader is the bootstrap one, which is enough for reading boxed integers.
        source.readList(tids, Integer.class.getClassLoader());
    }

    public static final Creator<MUDTagUseUpdRequest> CREATOR = new Creator<>(MUDTagUseUpdRequest.class);
}

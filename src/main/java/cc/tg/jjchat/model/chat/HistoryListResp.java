/*
 * Reply that lists chat-history partners. The list is parcelled after the SimpleResponse fields,
 * and each element is rebuilt through SimpleProfile.CREATOR.
 */
package cc.tg.jjchat.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.SimpleResponse;
import cc.tg.jjchat.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The sessions (chat histories) of the current user: one short profile per partner.
 */
public class HistoryListResp extends SimpleResponse {

    private List<SimpleProfile> list;

    public List<SimpleProfile> getList() {
        return list;
    }

    public void setList(List<SimpleProfile> list) {
        this.list = list;
    }

    public static final Parcelable.Creator<HistoryListResp> CREATOR = new Creator<>(HistoryListResp.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList writes a -1 length for a null list, and otherwise each element through
        // its own writeToParcel.
        dest.writeTypedList(list);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // A null list comes back empty.
        list = new ArrayList<>();
        source.readTypedList(list, SimpleProfile.CREATOR);
    }

    /**
     * A session partner: userid, nickname and avatar.
     */
    public static class SimpleProfile extends User {

        /**
         * Its own CREATOR makes parcel reads produce SimpleProfile rather than User; it adds no
         * fields, so its parcel layout is User's.
         */
        public static final Parcelable.Creator<SimpleProfile> CREATOR = new Creator<>(SimpleProfile.class);
    }
}

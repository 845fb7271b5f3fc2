/*
 * Reply that carries the offered Tag list after the status code; each tag is rebuilt through
 * Tag.CREATOR.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

import cc.tg.jjchat.model.SimpleResponse;
import cc.tg.jjchat.model.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags offered for choice. list starts empty, so a reply not yet received shows no tags.
 */
public class MUDTagListResp extends SimpleResponse {
    private List<Tag> list = new ArrayList<>();

    public List<Tag> getList() {
        return list;
    }

    public void setList(List<Tag> list) {
        // Accepts null, which then reaches writeTypedList as a -1 length and reads back as an
        // empty list, never null.
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(list);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // A null list written earlier reads back as empty.
        list = new ArrayList<>();
        source.readTypedList(list, Tag.CREATOR);
    }

    public static final Creator<MUDTagListResp> CREATOR = new Creator<>(MUDTagListResp.class);
}

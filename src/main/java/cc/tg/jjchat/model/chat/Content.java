/*
 * Parcelable holder for one message text; subclasses add their fields after it in the parcel.
 */
package cc.tg.jjchat.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;

/**
 * The text of a chat message, sent under the key content. Base of the send requests.
 */
public class Content extends BaseEntity {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public static final Parcelable.Creator<Content> CREATOR = new Creator<>(Content.class);

    /**
     * Subclasses write their own fields after calling super, and read them back the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super is not called, so BaseEntity adds nothing to the parcel; a null content survives
        // as null through writeString.
        dest.writeString(content);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        content = source.readString();
    }
}

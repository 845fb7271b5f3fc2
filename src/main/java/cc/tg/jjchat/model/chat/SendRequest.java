/*
 * Extends Content with a toid string, appended after Content's fields in the parcel.
 */
package cc.tg.jjchat.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class SendRequest extends Content {

    private String toid;

    public String getToid() {
        return toid;
    }

    public void setToid(String toid) {
        this.toid = toid;
    }

    public static final Parcelable.Creator<SendRequest> CREATOR = new Creator<>(SendRequest.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super runs first on both sides, so Content's fields precede toid; reversing the order on
        // one side misreads the data.
        super.writeToParcel(dest, flags);
        dest.writeString(toid);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        toid = source.readString();
    }
}

/*
 * Shared parcel layout for event bodies: writes mudid then userid, so subclasses that call super
 * first put their own fields after these two.
 */
package cc.tg.jjchat.model.mud;

import android.os.Parcel;

import cc.tg.jjchat.model.BaseEntity;

class BaseEventBody extends BaseEntity {

    private String mudid;

    private String userid;

    public String getMudid() {
        return mudid;
    }

    public void setMudid(String mudid) {
        this.mudid = mudid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mudid);
        dest.writeString(userid);
    }

    /**
     * Reads must follow the write order exactly; swapping these two lines would silently exchange
     * mudid and userid.
     */
    @Override
    protected void readFromParcel(Parcel source) {
        mudid = source.readString();
        userid = source.readString();
    }

    public static final Creator<BaseEventBody> CREATOR = new Creator<>(BaseEventBody.class);
}

/*
 * Base login request that holds an openid and is parcelled as that single string. It names its
 * target page through getPageURL, which the subclasses override to return their own page.
 */
package cc.tg.jjchat.model.login;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.ServerConstants;
import cc.tg.jjchat.model.BaseEntity;

public class AuthRequest extends BaseEntity {

    public static final Parcelable.Creator<AuthRequest> CREATOR = new BaseEntity.Creator<AuthRequest>(
            AuthRequest.class);
    private String openid;

    public String getOpenid() {
        return this.openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getPageURL() {
        return ServerConstants.WebServer.AUTH_PAGE;

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Subclasses call this first, so openid is always the first value in their parcels.
        out.writeString(this.openid);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        this.openid = in.readString();
    }

}

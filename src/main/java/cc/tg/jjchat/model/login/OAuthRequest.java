/*
 * Auth request that adds a regtype and a token to the inherited openid, and is aimed at the
 * OAUTH_PAGE URL. It parcels openid, then regtype as a tagged value, then token, and
 * readFromParcel reads them back in the same order.
 */
package cc.tg.jjchat.model.login;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.ServerConstants;
import cc.tg.jjchat.model.BaseEntity;

public class OAuthRequest extends AuthRequest {

    public static final Parcelable.Creator<OAuthRequest> CREATOR = new BaseEntity.Creator<OAuthRequest>(
            OAuthRequest.class);

    private Integer regtype;

    private String token;

    public Integer getRegtype() {
        return this.regtype;
    }

    public void setRegtype(Integer regtype) {
        this.regtype = regtype;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getPageURL() {
        return ServerConstants.WebServer.OAUTH_PAGE;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // writeValue keeps a null regtype distinct from 0, and readValue(null) restores it as
        // either null or the same Integer.
        out.writeValue(this.regtype);
        out.writeString(this.token);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.regtype = (Integer) in.readValue(null);
        this.token = in.readString();
    }
}

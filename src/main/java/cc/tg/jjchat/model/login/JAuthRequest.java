/*
 * Auth request that carries a jijiuid and a password on top of the inherited openid, and is aimed
 * at the JAUTH_PAGE URL. Its parcel holds openid, then jijiuid, then password, and readFromParcel
 * must read them back in that order.
 */
package cc.tg.jjchat.model.login;

import android.os.Parcel;

import cc.tg.jjchat.ServerConstants;
import cc.tg.jjchat.model.BaseEntity;

public class JAuthRequest extends AuthRequest {

    public static final BaseEntity.Creator<JAuthRequest> CREATOR = new BaseEntity.Creator<JAuthRequest>(
            JAuthRequest.class);

    private String jijiuid;

    private String password;

    public String getJijiuid() {
        return this.jijiuid;
    }

    public void setJijiuid(String jijiuid) {
        this.jijiuid = jijiuid;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getPageURL() {
        return ServerConstants.WebServer.JAUTH_PAGE;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The superclass writes openid first; swapping these calls would shift every later string
        // on read.
        super.writeToParcel(out, flags);
        out.writeString(this.jijiuid);
        out.writeString(this.password);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.jijiuid = in.readString();
        this.password = in.readString();
    }

}

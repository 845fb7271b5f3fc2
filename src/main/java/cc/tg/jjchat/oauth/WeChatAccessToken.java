/*
 * Holds WeChat's token reply and moves it across an Android Parcel by writing the five fields in
 * declaration order and reading them back in the same order.
 */
package cc.tg.jjchat.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;

/**
 * The JSON that WeChat's token service answers: access_token, expires_in (seconds of validity),
 * refresh_token, openid and scope. Getter and setter names keep the keys' underscores so the JSON
 * maps onto them.
 */
public class WeChatAccessToken extends BaseEntity {
    public static final Parcelable.Creator<WeChatAccessToken> CREATOR = new Creator<>(WeChatAccessToken.class);

    private String access_token;
    /**
     * Boxed Long, so a reply without expires_in leaves it null instead of 0.
     */
    private Long expires_in;
    private String refresh_token;
    private String openid;
    private String scope;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public Long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(Long expires_in) {
        this.expires_in = expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(access_token);
        // writeValue stores a type marker, so a null expires_in is restored as null, and
        // writeString also carries null for the string fields.
        dest.writeValue(expires_in);
        dest.writeString(refresh_token);
        dest.writeString(openid);
        dest.writeString(scope);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // The reads must mirror writeToParcel exactly, because a Parcel has no field names; moving
        // one line would put, say, the refresh token into access_token.
        access_token = source.readString();
        // readValue returns the Long written above, or null when the reply had no expires_in.
        expires_in = (Long) source.readValue(null);
        refresh_token = source.readString();
        openid = source.readString();
        scope = source.readString();
    }
}

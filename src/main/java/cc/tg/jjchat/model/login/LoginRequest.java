/*
 * Login payload for the connector that extends SimpleRequest with oauth type, openid, token,
 * username and password. The type goes through the parcel as its name string, so the enum needs no
 * Parcelable support. The field order on both write and read is userid, type, openid, token,
 * username, password.
 */
package cc.tg.jjchat.model.login;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.SimpleRequest;
import cc.tg.jjchat.oauth.OauthType;

/**
 * Login on the connector: by userid with an oauth type, openid and token, or by username and
 * password. fastjson sends type by its enum name (e.g. "TencentQQ").
 */
public class LoginRequest extends SimpleRequest {

    private OauthType type;

    private String openid;

    private String token;

    private String username;

    private String password;

    public OauthType getType() {
        return type;
    }

    public void setType(OauthType type) {
        this.type = type;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public static final Parcelable.Creator<LoginRequest> CREATOR = new Creator<>(LoginRequest.class);

    /**
     * The type is parcelled by its enum name, null as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // OauthType.TencentQQ, for example, is written as the string TencentQQ, so renaming a
        // constant makes parcels written under the old name unreadable.
        dest.writeString(type == null ? null : type.name());
        dest.writeString(openid);
        dest.writeString(token);
        dest.writeString(username);
        dest.writeString(password);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        String typeName = source.readString();
        // valueOf throws IllegalArgumentException for a name that no constant has, so the writing
        // and the reading side must know the same constants.
        type = typeName == null ? null : OauthType.valueOf(typeName);
        openid = source.readString();
        token = source.readString();
        username = source.readString();
        password = source.readString();
    }
}

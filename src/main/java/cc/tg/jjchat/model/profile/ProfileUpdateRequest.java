/*
 * Payload for editing a profile: SimpleRequest's userid followed by the nickname and sign strings
 * in the parcel.
 */
package cc.tg.jjchat.model.profile;

import android.os.Parcel;

import cc.tg.jjchat.model.SimpleRequest;

/**
 * Changes the nickname and signature of the user named by userid.
 */
public class ProfileUpdateRequest extends SimpleRequest {
    /**
     * A static constant, so declaring it before the fields has no effect on the parcel layout.
     */
    public final static Creator<ProfileUpdateRequest> CREATOR = new Creator<>(ProfileUpdateRequest.class);

    private String nickname;
    private String sign;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order nickname then sign must match readFromParcel; null strings survive as null.
        dest.writeString(nickname);
        dest.writeString(sign);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        nickname = source.readString();
        sign = source.readString();
    }
}

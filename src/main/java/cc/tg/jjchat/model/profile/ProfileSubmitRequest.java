/*
 * Profile edit request that goes to the server as a multipart form. A nickname, a key and an
 * optional avatar image sit next to five Integer codes that start at 0, so an unset code is sent
 * as "0". writeToParcel and readFromParcel move the same fields in one fixed order. getHttpEntity
 * builds the upload body and turns every Integer field into a text part.
 */
package cc.tg.jjchat.model.profile;

import android.os.Parcel;

import cc.tg.jjchat.model.SimpleRequest;
import cc.tg.jjchat.net.http.HttpEntityAdapter;

import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;

public class ProfileSubmitRequest extends SimpleRequest implements HttpEntityAdapter {
    public final static Creator<ProfileSubmitRequest> CREATOR = new Creator<>(ProfileSubmitRequest.class);

    private String nickname;
    /**
     * The defaults of 0 let getHttpEntity call toString on these without a prior setter call;
     * setting one to null makes that call throw a NullPointerException.
     */
    private Integer emotional = 0;
    private Integer jobtype = 0;
    private Integer agestage = 0;
    private Integer desire = 0;
    private Integer sex = 0;
    private byte[] avatar;
    private String key;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Integer getEmotional() {
        return emotional;
    }

    public void setEmotional(Integer emotional) {
        this.emotional = emotional;
    }

    public Integer getJobtype() {
        return jobtype;
    }

    public void setJobtype(Integer jobtype) {
        this.jobtype = jobtype;
    }

    public Integer getAgestage() {
        return agestage;
    }

    public void setAgestage(Integer agestage) {
        this.agestage = agestage;
    }

    public Integer getDesire() {
        return desire;
    }

    public void setDesire(Integer desire) {
        this.desire = desire;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public byte[] getAvatar() {
        return avatar;
    }

    public void setAvatar(byte[] avatar) {
        this.avatar = avatar;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(nickname);
        // Each Integer is written with writeValue so that a null set on it survives the parcel.
        dest.writeValue(emotional);
        dest.writeValue(jobtype);
        dest.writeValue(agestage);
        dest.writeValue(desire);
        dest.writeValue(sex);

        // The length comes first so the reader knows how many bytes to allocate; a null avatar
        // becomes length 0 with no byte block.
        final int len = avatar != null ? avatar.length : 0;
        dest.writeInt(len);

        if (len > 0)
            dest.writeByteArray(avatar);

        dest.writeString(key);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        nickname = source.readString();
        emotional = (Integer) source.readValue(null);
        jobtype = (Integer) source.readValue(null);
        agestage = (Integer) source.readValue(null);
        desire = (Integer) source.readValue(null);
        sex = (Integer) source.readValue(null);
        final int len = source.readInt();

        // Only a positive length allocates; length 0 leaves avatar null, so an empty array and
        // null are the same after unparcelling.
        if (len > 0) {
            avatar = new byte[len];
            source.readByteArray(avatar);
        }

        key = source.readString();
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Every text part uses text/plain in UTF-8; the default charset set on the builder is for
        // the multipart headers.
        final ContentType defct = ContentType.create("text/plain", "UTF-8");
        final MultipartEntityBuilder builder = MultipartEntityBuilder.create();

        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setCharset(Charset.defaultCharset());

        // userid is taken from the base request fields.
        builder.addTextBody("userid", getUserid(), defct);
        builder.addTextBody("nickname", nickname, defct);
        // Numeric codes are sent as their decimal text; for example, emotional 2 becomes the part
        // value "2".
        builder.addTextBody("emotional", emotional.toString(), defct);
        builder.addTextBody("jobtype", jobtype.toString(), defct);
        builder.addTextBody("agestage", agestage.toString(), defct);
        builder.addTextBody("desire", desire.toString(), defct);
        builder.addTextBody("sex", sex.toString(), defct);

        // The avatar part is added only when set, with the file name avatar.jpg.
        if (avatar != null)
            builder.addPart("avatar", new ByteArrayBody(avatar, "avatar.jpg"));
        builder.addTextBody("key", key, defct);

        return builder.build();
    }
}

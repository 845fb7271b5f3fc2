/*
 * Portrait upload request that holds an image id, the image bytes and a key next to the base
 * request fields. writeToParcel and readFromParcel move these fields across processes and must
 * keep the same order. getHttpEntity turns the same fields into the multipart form body that is
 * sent.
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

public class PortraitRequest extends SimpleRequest implements HttpEntityAdapter {
    public final static Creator<PortraitRequest> CREATOR = new Creator<>(PortraitRequest.class);

    private String imageid;
    private byte[] avatar;
    private String key;

    public String getImageid() {
        return imageid;
    }

    public void setImageid(String imageid) {
        this.imageid = imageid;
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
        dest.writeString(imageid);

        // The length is written before the bytes so the reader can size its array; a null avatar
        // is written as length 0 with no byte block.
        final int len = avatar != null ? avatar.length : 0;
        dest.writeInt(len);

        if (len > 0)
            dest.writeByteArray(avatar);

        dest.writeString(key);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        imageid = source.readString();
        final int len = source.readInt();

        // A length of 0 leaves avatar unassigned, so both a null and an empty array come back as
        // null after a round trip.
        if (len > 0) {
            avatar = new byte[len];
            source.readByteArray(avatar);
        }

        key = source.readString();
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Text parts are labelled text/plain in UTF-8, while the builder charset set below applies
        // to the multipart headers.
        final ContentType defct = ContentType.create("text/plain", "UTF-8");
        final MultipartEntityBuilder builder = MultipartEntityBuilder.create();

        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setCharset(Charset.defaultCharset());
        builder.addTextBody("userid", getUserid(), defct);

        // imageid is optional: when it is null the part is left out rather than sent empty.
        if (imageid != null)
        builder.addTextBody("imageid", imageid, defct);

        builder.addPart("avatar", new ByteArrayBody(avatar, "avatar.jpg"));
        builder.addTextBody("key", key, defct);

        return builder.build();
    }
}

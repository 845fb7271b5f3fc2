/*
 * Upload payload for one photo that can both travel in a parcel and become an HTTP multipart body.
 * The parcel carries userid, a length-prefixed image byte array and key, in that order.
 * getHttpEntity builds the body from the same fields, so a parcelled copy uploads the same data.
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

/**
 * Adds one photo to the user's album, sent as a multipart body: userid and key as text parts,
 * the image as the file part "photo".
 */
public class PutPhotoRequest extends SimpleRequest implements HttpEntityAdapter {
    public final static Creator<PutPhotoRequest> CREATOR = new Creator<>(PutPhotoRequest.class);

    private byte[] photo;
    private String key;

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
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
        // Same length prefix as PortraitRequest: 0 stands for a null or empty array.
        final int len = photo != null ? photo.length : 0;
        dest.writeInt(len);

        // Bytes are written only when there is at least one, so a 0 length is followed directly by
        // key.
        if (len > 0)
            dest.writeByteArray(photo);

        dest.writeString(key);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        final int len = source.readInt();

        // With len 0 photo is not assigned and keeps its current value, so an empty array never
        // comes back as an empty array.
        if (len > 0) {
            photo = new byte[len];
            // readByteArray requires the stored array length to equal len, so the prefix and the
            // array must come from the same write.
            source.readByteArray(photo);
        }

        key = source.readString();
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Text parts are sent as UTF-8 plain text, whatever the device's default charset is.
        final ContentType defct = ContentType.create("text/plain", "UTF-8");
        final MultipartEntityBuilder builder = MultipartEntityBuilder.create();

        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The default charset applies to part headers such as the file name, not to the text
        // bodies, which use defct.
        builder.setCharset(Charset.defaultCharset());
        builder.addTextBody("userid", getUserid(), defct);
        // The file name is always photo.jpg, whatever the bytes hold, and the part gets the
        // library's default binary content type.
        builder.addPart("photo", new ByteArrayBody(photo, "photo.jpg"));
        builder.addTextBody("key", key, defct);

        return builder.build();
    }
}

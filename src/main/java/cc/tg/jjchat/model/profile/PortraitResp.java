/*
 * Response to a portrait upload: the base response fields plus a nested Data holding the returned
 * avatar string and an Album. The outer class writes Data with writeValue after the base fields,
 * so Data may be null. Data then writes its own two fields, and each readFromParcel must mirror
 * its writer field for field.
 */
package cc.tg.jjchat.model.profile;

import android.os.Parcel;

import cc.tg.jjchat.model.Album;
import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.SimpleResponse;

public class PortraitResp extends SimpleResponse {
    public final static Creator<PortraitResp> CREATOR = new Creator<>(PortraitResp.class);

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(data);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // Data's class loader is passed so readValue can resolve the nested class by name; a null
        // written earlier comes back as null.
        data = (Data) source.readValue(Data.class.getClassLoader());
    }

    public static class Data extends BaseEntity {
        public final static Creator<Data> CREATOR = new Creator<>(Data.class);

        private String avatar;
        private Album avatars;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public Album getAvatars() {
            return avatars;
        }

        public void setAvatars(Album avatars) {
            this.avatars = avatars;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only Data's own two fields are written, string first and then the Album, in the
            // order readFromParcel reads them.
            dest.writeString(avatar);
            dest.writeValue(avatars);
        }

        @Override
        protected void readFromParcel(Parcel source) {
            avatar = source.readString();
            avatars = (Album) source.readValue(Album.class.getClassLoader());
        }
    }
}

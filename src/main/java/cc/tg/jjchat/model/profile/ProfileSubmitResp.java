/*
 * Response to a profile submit: the base response fields plus a nested Data holding the resulting
 * avatar string and Album. The outer class writes Data as a self-describing value after the base
 * fields and reads it back at that same position, so Data may be null. Data itself parcels only
 * its two fields, the string first and then the Album.
 */
package cc.tg.jjchat.model.profile;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.Album;
import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.SimpleResponse;

public class ProfileSubmitResp extends SimpleResponse {
    public static final Parcelable.Creator<ProfileSubmitResp> CREATOR = new Creator<>(ProfileSubmitResp.class);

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
        // Data's class loader lets readValue find the nested class by name.
        data = (Data) source.readValue(ProfileSubmitResp.Data.class.getClassLoader());
    }

    public static class Data extends BaseEntity {
        public static final Parcelable.Creator<Data> CREATOR = new Creator<>(Data.class);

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
            dest.writeString(avatar);
            // The Album may be null; readFromParcel restores it through Album's class loader.
            dest.writeValue(avatars);
        }

        @Override
        protected void readFromParcel(Parcel source) {
            avatar = source.readString();
            avatars = (Album) source.readValue(Album.class.getClassLoader());
        }
    }
}

/*
 * Login result that adds two things to SimpleResponse: a Data payload and the LoginRequest it
 * answers. The payload holds the user's profile fields, a pkey and a list of OfflineMessage items.
 * Parcelling writes the SimpleResponse fields and then the Data object as one value; Data in turn
 * writes its own fields in a fixed order that its readFromParcel mirrors. The source request is
 * held only in memory. It is neither written nor read, so a copy rebuilt from a Parcel does not
 * get it back from readFromParcel.
 */
package cc.tg.jjchat.model.login;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.SimpleResponse;

import java.util.ArrayList;
import java.util.List;

public class LoginResp extends SimpleResponse {

    public static final Parcelable.Creator<LoginResp> CREATOR = new BaseEntity.Creator<LoginResp>(LoginResp.class);
    private LoginRequest mSource;
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * The source request.
     *
     * @return
     */
    public LoginRequest getSource() {
        return mSource;
    }

    /**
     * The source request.
     *
     * @param source
     */
    public void setSource(LoginRequest source) {
        this.mSource = source;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // writeValue records Data's class name along with its contents, and writes a null data as
        // a null marker.
        out.writeValue(data);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The Data class loader is passed so that readValue can find Data's CREATOR; a null marker
        // reads back as null.
        this.data = (Data) in.readValue(Data.class.getClassLoader());
    }

    /**
     * Profile payload of a login result, with all fields nullable. It is parcelled in the order
     * userid, nickname, avatar, emotional, sex, iscompleted, pkey, msg, which differs from the
     * order the fields are declared in.
     */
    public static class Data extends BaseEntity {

        public static final Parcelable.Creator<Data> CREATOR = new BaseEntity.Creator<Data>(Data.class);
        private String userid;
        private String avatar;

        /**
         * @return the userid
         */
        public String getUserid() {
            return userid;
        }

        /**
         * @param userid the userid to set
         */
        public void setUserid(String userid) {
            this.userid = userid;
        }

        /**
         * @return the avatar
         */
        public String getAvatar() {
            return avatar;
        }

        /**
         * @param avatar the avatar to set
         */
        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        private String nickname;
        /**
         * The three Integer fields are boxed so that an absent value stays null through the parcel
         * rather than becoming 0.
         */
        private Integer emotional;
        private Integer sex;
        private Integer iscompleted;
        private String pkey;
        private List<OfflineMessage> msg;

        /**
         * @return the nickname
         */
        public String getNickname() {
            return nickname;
        }

        /**
         * @param nickname the nickname to set
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        /**
         * @return the emotional
         */
        public Integer getEmotional() {
            return emotional;
        }

        /**
         * @param emotional the emotional to set
         */
        public void setEmotional(Integer emotional) {
            this.emotional = emotional;
        }

        /**
         * @return the sex
         */
        public Integer getSex() {
            return sex;
        }

        /**
         * @param sex the sex to set
         */
        public void setSex(Integer sex) {
            this.sex = sex;
        }

        /**
         * @return the iscompleted
         */
        public Integer getIscompleted() {
            return iscompleted;
        }

        /**
         * @param iscompleted the iscompleted to set
         */
        public void setIscompleted(Integer iscompleted) {
            this.iscompleted = iscompleted;
        }

        public String getPkey() {
            return this.pkey;
        }

        public void setPkey(String pkey) {
            this.pkey = pkey;
        }

        public List<OfflineMessage> getMsg() {
            return this.msg;
        }

        public void setMsg(List<OfflineMessage> msg) {
            this.msg = msg;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(this.userid);
            out.writeString(this.nickname);
            out.writeString(this.avatar);
            // writeValue tags each Integer with its type or a null marker. For example, sex null
            // and iscompleted 1 come back as null and 1.
            out.writeValue(this.emotional);
            out.writeValue(this.sex);
            out.writeValue(this.iscompleted);
            out.writeString(this.pkey);
            // writeTypedList writes the item count and then each item; a null list is written as
            // count -1.
            out.writeTypedList(this.msg);

        }

        @Override
        protected void readFromParcel(Parcel in) {
            this.userid = in.readString();
            this.nickname = in.readString();
            this.avatar = in.readString();
            this.emotional = (Integer) in.readValue(null);
            this.sex = (Integer) in.readValue(null);
            this.iscompleted = (Integer) in.readValue(null);
            this.pkey = in.readString();
            // A fresh list is made because readTypedList fills an existing list. With count -1
            // nothing is added, so a null msg comes back as an empty list.
            this.msg = new ArrayList<OfflineMessage>();
            in.readTypedList(this.msg, OfflineMessage.CREATOR);

        }

    }


}

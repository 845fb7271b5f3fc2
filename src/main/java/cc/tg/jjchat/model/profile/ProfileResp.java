/*
 * Parcelable response for a profile query: the base response fields wrap one nested Data object
 * that carries the user's profile. Data is mostly strings and Integer codes, plus an Album and a
 * list of Tag objects. Parcelling goes outer then inner: writeToParcel writes the base fields and
 * then Data through writeValue, and readFromParcel reverses this. Data's reader must consume
 * fields in exactly the order its writer produced them.
 */
package cc.tg.jjchat.model.profile;

import android.os.Parcel;

import cc.tg.jjchat.model.Album;
import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.SimpleResponse;
import cc.tg.jjchat.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class ProfileResp extends SimpleResponse {
    public final static Creator<ProfileResp> CREATOR = new Creator<>(ProfileResp.class);

    /**
     * May be null; writeValue and readValue keep that null across a parcel.
     */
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
        // The nested class loader lets readValue resolve Data by name when unparcelling.
        data = (Data) source.readValue(Data.class.getClassLoader());
    }

    /**
     * The Integer fields are boxed, so a missing value stays null rather than turning into 0, and
     * they are parcelled with writeValue for the same reason.
     */
    public static class Data extends BaseEntity {
        public final static Creator<Data> CREATOR = new Creator<>(Data.class);

        private String userid;
        private String username;
        private String nickname;
        private String job;
        private Integer sex;
        private Integer age;
        private Integer emotional;
        private String avatar;
        private String city;
        private String birthday;
        private String school;
        private String sign;
        private Album avatars;
        /**
         * Tags are parcelled as a typed list; after a round trip this is never null, because the
         * reader always builds a fresh list.
         */
        private List<Tag> mudtags;

        private Integer openqq;
        private Integer openwb;
        private Integer openwx;

        private String wbnick;
        private String qqnick;
        private String wxnick;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getJob() {
            return job;
        }

        public void setJob(String job) {
            this.job = job;
        }

        public Integer getSex() {
            return sex;
        }

        public void setSex(Integer sex) {
            this.sex = sex;
        }

        public Integer getAge() {
            return age;
        }

        public void setAge(Integer age) {
            this.age = age;
        }

        public Integer getEmotional() {
            return emotional;
        }

        public void setEmotional(Integer emotional) {
            this.emotional = emotional;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getSchool() {
            return school;
        }

        public void setSchool(String school) {
            this.school = school;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public Album getAvatars() {
            return avatars;
        }

        public void setAvatars(Album avatars) {
            this.avatars = avatars;
        }

        public List<Tag> getMudtags() {
            return mudtags;
        }

        public void setMudtags(List<Tag> mudtags) {
            this.mudtags = mudtags;
        }

        public Integer getOpenqq() {
            return openqq;
        }

        public void setOpenqq(Integer openqq) {
            this.openqq = openqq;
        }

        public Integer getOpenwb() {
            return openwb;
        }

        public void setOpenwb(Integer openwb) {
            this.openwb = openwb;
        }

        public Integer getOpenwx() {
            return openwx;
        }

        public void setOpenwx(Integer openwx) {
            this.openwx = openwx;
        }

        public String getWbnick() {
            return wbnick;
        }

        public void setWbnick(String wbnick) {
            this.wbnick = wbnick;
        }

        public String getQqnick() {
            return qqnick;
        }

        public void setQqnick(String qqnick) {
            this.qqnick = qqnick;
        }

        public String getWxnick() {
            return wxnick;
        }

        public void setWxnick(String wxnick) {
            this.wxnick = wxnick;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here is a contract with readFromParcel below: adding, removing or
            // reordering a field on one side without the other shifts every later read and
            // corrupts the object.
            dest.writeString(userid);
            dest.writeString(username);
            dest.writeString(nickname);
            dest.writeString(job);
            // Integers go through writeValue, which records a type tag so that null survives;
            // writeInt would have no way to encode null.
            dest.writeValue(sex);
            dest.writeValue(age);
            dest.writeValue(emotional);
            dest.writeString(avatar);
            dest.writeString(city);
            dest.writeString(birthday);
            dest.writeString(school);
            dest.writeString(sign);
            // The Album is written as a self-describing value, so it can be null and is rebuilt
            // through its class loader on the read side.
            dest.writeValue(avatars);
            // writeTypedList writes each Tag without its class name, so the reader must supply
            // Tag.CREATOR to rebuild them.
            dest.writeTypedList(mudtags);
            dest.writeValue(openqq);
            dest.writeValue(openwb);
            dest.writeValue(openwx);
            dest.writeString(wbnick);
            dest.writeString(qqnick);
            dest.writeString(wxnick);
        }

        @Override
        protected void readFromParcel(Parcel source) {
            userid = source.readString();
            username = source.readString();
            nickname = source.readString();
            job = source.readString();
            // A null class loader is enough here because Integer is a platform type.
            sex = (Integer) source.readValue(null);
            age = (Integer) source.readValue(null);
            emotional = (Integer) source.readValue(null);
            avatar = source.readString();
            city = source.readString();
            birthday = source.readString();
            school = source.readString();
            sign = source.readString();
            // Album's class loader is needed because readValue resolves the Album class by name.
            avatars = (Album) source.readValue(Album.class.getClassLoader());
            // A fresh list is created first because readTypedList fills an existing list; when
            // null was written the list simply stays empty, so a null mudtags comes back as an
            // empty list.
            mudtags = new ArrayList<>();
            source.readTypedList(mudtags, Tag.CREATOR);
            // Reads resume with the three Integer flags exactly where the tag list ended.
            openqq = (Integer) source.readValue(null);
            openwb = (Integer) source.readValue(null);
            openwx = (Integer) source.readValue(null);
            wbnick = source.readString();
            qqnick = source.readString();
            wxnick = source.readString();
        }
    }
}

package cc.tg.jjchat.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.SimpleResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The sessions (chat histories) of the current user: one short profile per partner.
 */
public class HistoryListResp extends SimpleResponse {

    private List<SimpleProfile> list;

    public List<SimpleProfile> getList() {
        return list;
    }

    public void setList(List<SimpleProfile> list) {
        this.list = list;
    }

    public static final Parcelable.Creator<HistoryListResp> CREATOR = new Creator<>(HistoryListResp.class);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(list);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // A null list comes back empty.
        list = new ArrayList<>();
        source.readTypedList(list, SimpleProfile.CREATOR);
    }

    /**
     * A session partner: userid, nickname and avatar, in that parcel order.
     */
    public static class SimpleProfile extends BaseEntity {

        private String userid;

        private String nickname;

        private String avatar;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public static final Parcelable.Creator<SimpleProfile> CREATOR = new Creator<>(SimpleProfile.class);

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(userid);
            dest.writeString(nickname);
            dest.writeString(avatar);
        }

        @Override
        protected void readFromParcel(Parcel source) {
            userid = source.readString();
            nickname = source.readString();
            avatar = source.readString();
        }
    }
}

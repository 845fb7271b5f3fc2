/*
 * Plain mutable holder for the signed-in user's nickname, avatar, emotional and sex values. Its
 * only logic, isValid, decides whether a profile has been filled in at all.
 */
package cc.tg.jjchat.manager;

import android.text.TextUtils;

/**
 * The default user's own profile as DefaultProfileManager keeps it. emotional and sex stay null
 * when unknown.
 */
public class Profile {

    private String nickname;
    private String avatar;
    private Integer emotional;
    private Integer sex;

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

    public Integer getEmotional() {
        return emotional;
    }

    public void setEmotional(Integer emotional) {
        this.emotional = emotional;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    /**
     * A profile is valid once it has a nickname; the one read back after sign-out (or before any
     * sign-in) has none.
     */
    public boolean isValid() {
        // TextUtils.isEmpty treats both null and the empty string as empty, so a nickname set to
        // the empty string also makes the profile invalid.
        return !TextUtils.isEmpty(nickname);
    }
}

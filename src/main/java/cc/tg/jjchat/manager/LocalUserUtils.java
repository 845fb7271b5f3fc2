/*
 * Static helpers over the default local account. Each call builds a new DefaultLocalUserManager
 * and rereads preferences, and that read can delete an invalid stored record.
 * startActivityIfNeeded uses the guest and profile checks to choose which screen, if any, the user
 * must go through first.
 */
package cc.tg.jjchat.manager;

import android.content.Context;
import android.content.Intent;

import cc.tg.jjchat.oauth.OauthType;
import cc.tg.jjchat.ui.activity.NewChoiceDesireTagsActivity;
import cc.tg.jjchat.ui.activity.NewOauthActivity;

public class LocalUserUtils {

    public static String getDefaultUID(Context context) {
        LocalUser user = getDefaultUser(context);
        return user != null && user.isValid() ? user.getUid() : null;
    }

    public static LocalUser getDefaultUser(Context context) {
        return new DefaultLocalUserManager(context).getDefaultUser();
    }

    public static boolean defaultUserIsGuest(Context context) {
        LocalUser user = new DefaultLocalUserManager(context).getDefaultUser();
        // An account counts as a guest when there is no valid default user, or when it is a TGJiji
        // account without a username and password.
        return user == null || !user.isValid() ||
                (!user.isClassicUserMode() && user.getType() == OauthType.TGJiji);
    }

    public static boolean isDefaultUserProfileCompleted(Context context) {
        LocalUser user = new DefaultLocalUserManager(context).getDefaultUser();
        return user != null && user.isValid() ? user.isProfileCompleted() : false;
    }

    public static boolean startActivityIfNeeded(Context context) {
        // The guest check runs first, so a guest whose profile is also incomplete is sent only to
        // the OAuth screen. The return value reports whether a screen was started.
        if (defaultUserIsGuest(context)) {
            Intent intent = new Intent(context, NewOauthActivity.class);
            context.startActivity(intent);
            return true;
        } else if (!isDefaultUserProfileCompleted(context)) {
            Intent intent = new Intent(context, NewChoiceDesireTagsActivity.class);
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}

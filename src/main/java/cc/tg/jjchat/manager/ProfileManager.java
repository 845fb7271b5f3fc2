/*
 * Contract for storing and reading the default user's profile.
 */
package cc.tg.jjchat.manager;

public interface ProfileManager {
    void updateDefaultUserProfile(Profile profile);
    Profile getDefaultUserProfile();
}

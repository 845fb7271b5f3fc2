/*
 * Contract for saving, removing and reading the default local account.
 */
package cc.tg.jjchat.manager;

public interface LocalUserManager {
    void register(LocalUser user);
    void unregister(String uid);
    LocalUser getDefaultUser();
}

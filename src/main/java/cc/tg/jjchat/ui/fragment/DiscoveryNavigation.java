/*
 * Callbacks a host provides to start discovery or return home.
 */
package cc.tg.jjchat.ui.fragment;

public interface DiscoveryNavigation {

    public void startDiscovery();

    public void goHome();
}

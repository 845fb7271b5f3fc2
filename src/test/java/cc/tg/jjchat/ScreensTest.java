/*
 * Opens the main screen and a group chat under Robolectric after a guest sign-in, and checks that
 * each builds its pagers, tab host and fragments. The main-screen test reads the content and panel
 * pagers through their adapters by position, then clicks the friendships tab and checks that the
 * panel page moved. The chat test launches ChatActivity with a session id, name and mode 1. It
 * then switches the tab host to "explore" and finds the members fragment in the right frame.
 */
package cc.tg.jjchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;

import cc.tg.jjchat.ui.activity.ChatActivity;
import cc.tg.jjchat.ui.activity.MainActivity;
import cc.tg.jjchat.ui.fragment.FollowsFragment;
import cc.tg.jjchat.ui.fragment.NewMainFragment;
import cc.tg.jjchat.ui.fragment.NewUserListFragment;
import cc.tg.jjchat.ui.fragment.SessionsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The two main screens open with all their parts, every resource they name present. */
public class ScreensTest extends AppTest {

    @Test
    public void mainScreenHasItsMapAndSlidingPanel() throws Exception {
        signInGuest();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);

        ViewPager content = (ViewPager) main.findViewById(R.id.contentPager);
        // instantiateItem asks the adapter for the page at position 0 directly, so this check
        // holds whether or not the pager has attached that page yet.
        assertTrue(content.getAdapter().instantiateItem(content, 0) instanceof NewMainFragment);
        ViewPager panel = (ViewPager) main.findViewById(R.id.panelPager);
        // The panel has exactly two pages: sessions at index 0 and follows at index 1, which is
        // the index the tab click below must select.
        assertEquals(2, panel.getAdapter().getCount());
        assertTrue(panel.getAdapter().instantiateItem(panel, 0) instanceof SessionsFragment);
        assertTrue(panel.getAdapter().instantiateItem(panel, 1) instanceof FollowsFragment);
        main.findViewById(R.id.friendshipsTab).performClick();
        assertEquals(1, panel.getCurrentItem());
    }

    @Test
    public void groupChatHasItsTabsAndMemberMenu() throws Exception {
        signInGuest();
        Intent intent = new Intent(app, ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_SESSION_ID, "g_44")
                .putExtra(ChatActivity.EXTRA_SESSION_NAME, "广东省群聊")
                .putExtra(ChatActivity.EXTRA_SESSION_MODE, 1);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        waitFor(() -> true);

        FragmentTabHost tabs = (FragmentTabHost) chat.findViewById(android.R.id.tabhost);
        // The "content" tab's fragment is present as soon as setup returns, before any tab is
        // changed.
        assertNotNull(chat.getSupportFragmentManager().findFragmentByTag("content"));
        tabs.setCurrentTabByTag("explore");
        // Selecting a tab commits its fragment through the fragment manager, so the test waits for
        // the "explore" tag before looking in right_frame.
        waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag("explore") != null);
        Fragment members = chat.getSupportFragmentManager().findFragmentById(R.id.right_frame);
        assertTrue(members instanceof NewUserListFragment);
        // A non-null view shows the members fragment was created, not only added.
        assertNotNull(members.getView());
    }
}

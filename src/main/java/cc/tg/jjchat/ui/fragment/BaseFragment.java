/*
 * Base for the app's fragments: it rejects any host activity that is not a BaseActivity, forwards
 * the support action bar calls to the host, and lets a subclass opt in to a user-change broadcast.
 * A subclass that returns true from needRegisterUserSwitchReceiver gets a receiver registered on
 * the host in onCreate. That receiver calls onUserChanged on each broadcast and is unregistered
 * again in onDestroy.
 */
package cc.tg.jjchat.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import cc.tg.jjchat.ui.activity.BaseActivity;

/**
 * Jiji.
 * <p/>
 * <strong>IMPORTANT</strong> the BaseFragment only can be attached to activity {@link BaseActivity}
 *
 */
public class BaseFragment extends Fragment {

    private BroadcastReceiver mReceiver;

    @Override
    public void onAttach(Activity activity) {
        // The check runs before super.onAttach, so a wrong host fails with an exception at attach
        // time.
        if (!(activity instanceof BaseActivity)) {
            throw new IllegalArgumentException("the host activity must be BaseActivity..");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needRegisterUserSwitchReceiver()) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onUserChanged();
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("cc.tg.jjchat.action.USER_CHANGED");

            getActivity().registerReceiver(mReceiver, filter);
        }
    }

    public ActionBar getSupportActionBar() {
        // Returns null when the host is not an ActionBarActivity, so callers must handle null.
        return getActivity() instanceof ActionBarActivity ? ((ActionBarActivity) getActivity()).getSupportActionBar() : null;
    }

    public void supportInvalidateOptionsMenu() {
        if (getActivity() instanceof ActionBarActivity) {
            ((ActionBarActivity) getActivity()).supportInvalidateOptionsMenu();
        }
    }

    protected boolean needRegisterUserSwitchReceiver() {
        return false;
    }

    protected void onUserChanged() {

    }

    @Override
    public void onDestroy() {
        // mReceiver is set only when the subclass opted in, so fragments without a receiver skip
        // the unregister call.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
}

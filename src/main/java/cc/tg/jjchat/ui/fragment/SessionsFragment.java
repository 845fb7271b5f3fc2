/*
 * Shows the local user's chat sessions in a three-column grid fed by a cursor loader, and opens a
 * chat screen when a session is tapped. The adapter and loader are set up lazily, only once the
 * fragment is visible to the user and its grid exists, so onActivityCreated and setUserVisibleHint
 * both run the same check. A long press puts the adapter into edit mode, and the next tap only
 * leaves edit mode instead of opening a chat. A user switch restarts the loader so the grid
 * follows the new account.
 */
package cc.tg.jjchat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.provider.CursorUtils;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.provider.SessionsUtils;
import cc.tg.jjchat.ui.activity.ChatActivity;
import cc.tg.jjchat.ui.activity.PaddingAdapter;
import cc.tg.jjchat.ui.widget.SessionsAdapter;

public class SessionsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private PaddingAdapter mPaddingAdapter;
    private SessionsAdapter mListAdapter;
    private GridView mGridView;
    private boolean mIsInEditMode = false;

    public SessionsFragment() {
        super();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Left null when the host activity does not implement PaddingAdapter.
        if (activity instanceof PaddingAdapter) {
            mPaddingAdapter = (PaddingAdapter) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.grid_with_3cols, container, false);

        mGridView = (GridView) rootView.findViewById(R.id.gridView);
        // The empty view shows a progress indicator until onLoadFinished swaps it for the empty
        // text.
        mGridView.setEmptyView(rootView.findViewById(R.id.emptyView));
        // Clipping is turned off so cells can scroll into and draw over the top padding taken from
        // the host.
        mGridView.setClipChildren(false);
        mGridView.setClipToPadding(false);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the visibility hint arrived before the view existed, when
        // mGridView was still null and the adapter setup was skipped.
        updateGridViewAdapterIfNeeded();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only a real change is passed to the base class; the padding and adapter updates below
        // still run on every call.
        if (getUserVisibleHint() != isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
        }
        updateGridViewTopPaddingIfNeeded();
        updateGridViewAdapterIfNeeded();
    }

    private void updateGridViewAdapterIfNeeded() {
        // The null-adapter check makes this run once per view, however many times visibility
        // changes.
        if (getUserVisibleHint() && mGridView != null && mGridView.getAdapter() == null) {
            // The anonymous subclass reads mIsInEditMode each time it is asked, so flipping the
            // field and calling notifyDataSetChanged redraws every cell in the new mode.
            mListAdapter = new SessionsAdapter(getActivity(), null) {
                @Override
                public boolean isInEditMode() {
                    return mIsInEditMode;
                }
            };
            mGridView.setAdapter(mListAdapter);

            // With no default user id no loader is started and the empty view keeps its progress
            // indicator; onUserChanged later starts loader 0 through restartLoader.
            if (!TextUtils.isEmpty(LocalUserUtils.getDefaultUID(getActivity()))) {
                getLoaderManager().initLoader(0, null, this);
            }
        }
    }

    private void updateGridViewTopPaddingIfNeeded() {
        if (getUserVisibleHint() && mGridView != null) {
            int paddingLeft = mGridView.getPaddingLeft();
            // Only index 1 of the host's padding array is applied, as the top padding; the other
            // sides keep the grid's own values.
            int paddingTop = mPaddingAdapter.getPadding()[1];
            int paddingRight = mGridView.getPaddingRight();
            int paddingBottom = mGridView.getPaddingBottom();
            mGridView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            mGridView.smoothScrollToPosition(mGridView.getFirstVisiblePosition());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id is ignored because this fragment only ever uses loader 0.
        return SessionsUtils.newSessionsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mListAdapter != null) {
            mListAdapter.swapCursor(data);
        }
        if (mGridView != null && mGridView.getEmptyView() != null) {
            View view = mGridView.getEmptyView();
            // Any finished load, even one with no rows, replaces the progress indicator with the
            // empty text.
            view.findViewById(R.id.progress).setVisibility(View.GONE);
            view.findViewById(R.id.text).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mListAdapter != null) {
            // The adapter lets go of the cursor when the loader resets it.
            mListAdapter.swapCursor(null);
        }
    }

    @Override
    protected boolean needRegisterUserSwitchReceiver() {
        return true;
    }

    @Override
    protected void onUserChanged() {
        super.onUserChanged();
        // Restarting drops the previous user's cursor and reloads the sessions for the new
        // identity.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean handled;

        // Returning true consumes the long press when it enters edit mode; in edit mode it returns
        // false and leaves the press unconsumed.
        if (!mIsInEditMode) {
            handled = true;
            mIsInEditMode = true;
            mListAdapter.notifyDataSetChanged();
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While editing, any tap only leaves edit mode and no chat opens.
        if (mIsInEditMode) {
            mIsInEditMode = false;
            mListAdapter.notifyDataSetChanged();
        } else {
            // The item is read as a Cursor positioned on the tapped row.
            Cursor cur = (Cursor) mListAdapter.getItem(position);
            final int mode = CursorUtils.getIntOrThrow(cur, "mode");
            final String sid = CursorUtils.getStringOrThrow(cur, "sid");
            // Private sessions are titled with the first member's nickname, and all other modes
            // with the session alias.
            final String nameField = (mode == Sessions.Directory.MODE_PRIVATE)
                    ? "first_nickname" : "alias";

            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra(ChatActivity.EXTRA_SESSION_ID, sid);
            intent.putExtra(ChatActivity.EXTRA_SESSION_MODE, mode);
            intent.putExtra(ChatActivity.EXTRA_SESSION_NAME, CursorUtils.getStringOrThrow(cur, nameField));
            intent.putExtra(ChatActivity.EXTRA_FIRST_UID, CursorUtils.getStringOrThrow(cur, "first_uid"));
            intent.putExtra(ChatActivity.EXTRA_FIRST_AVATAR, CursorUtils.getStringOrThrow(cur, "first_avatar"));

            startActivity(intent);

            // The session is marked read right after the chat screen is launched.
            SessionsUtils.markRead(getActivity(), sid);
        }
    }

}

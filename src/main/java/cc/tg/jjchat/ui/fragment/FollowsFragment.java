/*
 * Shows the local user's follows in a three-column grid fed by loader 0 over a friendships cursor,
 * and asks a bound friendships service for the follow list page by page. Paging starts once both
 * conditions hold: the service binder is connected and the fragment is visible to the user. Each
 * page response advances the shared page and count fields and requests the next page until the
 * count reaches the reported total or error 201 stops it. Tapping a follow asks the MUD proxy for
 * a private session, stores it and opens ChatActivity. A user switch resets the paging fields and
 * restarts the loader.
 */
package cc.tg.jjchat.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.EntityWrapper;
import cc.tg.jjchat.model.friendship.FriendshipsRequest;
import cc.tg.jjchat.model.friendship.FriendshipsResp;
import cc.tg.jjchat.model.mud.MUDCreateRequest;
import cc.tg.jjchat.model.mud.MUDResp;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.provider.CursorUtils;
import cc.tg.jjchat.provider.FriendshipsUtils;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.provider.SessionsUtils;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.interfaces.IFriendships;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.service.proxy.MUDProxy;
import cc.tg.jjchat.ui.activity.ChatActivity;
import cc.tg.jjchat.ui.activity.PaddingAdapter;
import cc.tg.jjchat.ui.widget.FriendshipsAdapter;
import cc.tg.jjchat.util.ToastUtils;

public class FollowsFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, ServiceBindHelper.Callback {

    private static final String TAG = "Jiji/FollowsFragment";
    /**
     * Created lazily in updateGridViewAdapterIfNeeded, so it stays null until the fragment is
     * visible with a view; the loader callbacks check for null.
     */
    private FriendshipsAdapter mListAdapter;
    /**
     * Set only when the host activity implements PaddingAdapter; element 1 of its padding array
     * becomes the grid's top padding.
     */
    private PaddingAdapter mPaddingAdapter;
    private GridView mGridView;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected;
     * requestUpdateFriendshipsIfNeeded sends nothing while it is null.
     */
    private IFriendships mFriendshipsProxy;
    private MUDProxy mMudProxy;

    /**
     * Pending lets one paging chain start; it becomes Running when the chain starts and returns to
     * Pending only in resetUpdateState, so later visibility changes do not restart paging for the
     * same user.
     */
    private UpdateState mFSUpdateState = UpdateState.Pending;
    /**
     * Total reported by the server as max, compared against mCurrentCount to decide whether
     * another page is needed.
     */
    private int mTotalCount = 0;
    private int mCurrentCount = 0;
    /**
     * Zero-based index of the next page to request, sent as P and advanced once per successful
     * response.
     */
    private int mCurrentPage = 0;
    /**
     * Cleared by error 201, and set back to true only by a user switch.
     */
    private boolean mCanLoadingData = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PaddingAdapter)
            mPaddingAdapter = (PaddingAdapter)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMudProxy = new MUDProxy(getActivity(), this);
        // setup also registers this fragment for the service callbacks.
        mMudProxy.setup();
    }

    @Override
    public void onServiceConnected(ServiceBindHelper helper) {
        try {
            // Looks up the friendships binder among those the helper holds and wraps it as an
            // IFriendships proxy.
            IBinder fbinder = helper.findBinderByName(IFriendships.class);
            mFriendshipsProxy = IFriendships.Stub.asInterface(fbinder);
            // Starts paging now if the fragment is already visible; otherwise setUserVisibleHint
            // starts it later.
            requestUpdateFriendshipsIfNeeded();
        } catch(RemoteException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    private void requestUpdateFriendshipsIfNeeded() {
        if (mFriendshipsProxy != null &&
                getUserVisibleHint() &&
                mFSUpdateState == UpdateState.Pending) {
            // Marked Running before the request goes out, so another visibility change or
            // reconnect while the chain runs does not start a second, parallel chain.
            mFSUpdateState = UpdateState.Running;
            doRequestUpdateFriendships();
        }
    }

    /**
     * Sends one page request for the default UID; it is called for the first page and again from
     * ShowFollowsListener for every following page, each time with the current mCurrentPage.
     */
    private void doRequestUpdateFriendships() {
        try {
            FriendshipsRequest request = new FriendshipsRequest();
            request.setUserid(LocalUserUtils.getDefaultUID(getActivity()));
            request.setType(1);
            request.setP(mCurrentPage);
            // Each page gets its own listener instance, but all of them update the same fragment
            // fields.
            mFriendshipsProxy.showFollows(request, new ShowFollowsListener());
        } catch (RemoteException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.grid_with_3cols, container, false);
        mGridView = (GridView)rootView.findViewById(R.id.gridView);
        // The empty view holds a progress indicator and a text view; onLoadFinished swaps the one
        // for the other.
        mGridView.setEmptyView(rootView.findViewById(R.id.emptyView));
        // With clipping off, rows can draw into the top padding set by
        // updateGridViewTopPaddingIfNeeded while scrolling instead of being cut at it.
        mGridView.setClipChildren(false);
        mGridView.setClipToPadding(false);
        mGridView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a fragment that became visible before its view existed, since the earlier
        // setUserVisibleHint call found mGridView null.
        updateGridViewAdapterIfNeeded();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // super is called only on a real change, but the three updates below run on every call;
        // each has its own guards, so repeated calls are harmless.
        if (getUserVisibleHint() != isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
        }
        updateGridViewAdapterIfNeeded();
        updateGridViewTopPaddingIfNeeded();
        requestUpdateFriendshipsIfNeeded();
    }

    /**
     * Runs once per view: the null-adapter check stops a second adapter or loader. With an empty
     * default UID the adapter is set with no cursor and loader 0 is not started.
     */
    private void updateGridViewAdapterIfNeeded() {
        if (getUserVisibleHint() &&
                mGridView != null &&
                mGridView.getAdapter() == null) {
            mListAdapter = new FriendshipsAdapter(getActivity(), null);
            mGridView.setAdapter(mListAdapter);
            if (!TextUtils.isEmpty(LocalUserUtils.getDefaultUID(getActivity())))
                getLoaderManager().initLoader(0, null, this);
        }
    }

    private void updateGridViewTopPaddingIfNeeded() {
        if (getUserVisibleHint() && mGridView != null) {
            int top = mPaddingAdapter.getPadding()[1];
            // Padding is reapplied only when it differs, so repeated visibility calls do not
            // trigger a scroll each time.
            if (mGridView.getPaddingTop() != top) {
                int left = mGridView.getPaddingLeft();
                int right = mGridView.getPaddingRight();
                int bottom = mGridView.getPaddingBottom();
                mGridView.setPadding(left, top, right, bottom);
                mGridView.smoothScrollToPosition(mGridView.getFirstVisiblePosition());
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id and args are ignored; only loader 0 is ever created here.
        return FriendshipsUtils.newLoader(getActivity(), 0);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mListAdapter != null)
            mListAdapter.swapCursor(data);
        // Once any load finishes, the progress indicator is replaced by the no-friendship hint;
        // the view shows only while the adapter has no rows.
        if (mGridView != null && mGridView.getEmptyView() != null) {
            View v = mGridView.getEmptyView();
            v.findViewById(R.id.progress).setVisibility(View.GONE);
            TextView textView = (TextView)v.findViewById(R.id.text);
            textView.setText(R.string.hint_no_friendship);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the old cursor from the adapter when the loader resets, for example on
        // restartLoader after a user switch.
        if (mListAdapter != null)
            mListAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions map straight to adapter rows because the grid has no header views.
        Cursor c = (Cursor) mListAdapter.getItem(position);
        final String uid = CursorUtils.getStringOrThrow(c, "uid");
        final String nickname = CursorUtils.getStringOrThrow(c, "nickname");
        final String avatar = CursorUtils.getStringOrThrow(c, "avatar");
        String msg = getString(R.string.prompt_startChat);
        // The dialog stays up until one of the two callbacks below dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, msg);
        MUDCreateRequest request = new MUDCreateRequest();
        request.setUserid(uid);
        request.setTypes(0);
        mMudProxy.create(request, new RequestListener<MUDResp>() {
            @Override
            public void onComplete(MUDResp resp) {
                Context ctx = getActivity();
                // The returned session id keys both the stored private session and the
                // ChatActivity extras.
                String sid = resp.getMudid();
                // 1.Add new private session to database.
                SessionsUtils.addPrivateSession(FollowsFragment.this.getActivity(),
                        sid, uid, nickname, avatar, resp.getRows());
                // 2.Open ChatActivity
                Intent intent = new Intent(ctx, ChatActivity.class);
                intent.putExtra(ChatActivity.EXTRA_SESSION_MODE, Sessions.Directory.MODE_PRIVATE);
                intent.putExtra(ChatActivity.EXTRA_SESSION_ID, sid);
                intent.putExtra(ChatActivity.EXTRA_SESSION_NAME, nickname);
                intent.putExtra(ChatActivity.EXTRA_FIRST_UID, uid);
                intent.putExtra(ChatActivity.EXTRA_FIRST_AVATAR, avatar);
                FollowsFragment.this.startActivity(intent);
                // Dismissed only after startActivity, so the dialog covers the whole
                // store-and-open sequence.
                progressDialog.dismiss();
            }

            @Override
            public void onException(int errno, String message) {
                // The error number and message are ignored; every failure shows the same toast.
                ToastUtils.show(FollowsFragment.this.getActivity(), R.string.toast_startChatFailed);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected boolean needRegisterUserSwitchReceiver() {
        return true;
    }

    /**
     * A user switch marks the fetch as pending again, so the new user's follows are paged from
     * page 0, and reloads loader 0 for the new user.
     */
    @Override
    protected void onUserChanged() {
        super.onUserChanged();
        // Only the state is reset here; the new fetch begins on the next
        // requestUpdateFriendshipsIfNeeded call from a visibility change or service connection.
        resetUpdateState();
        getLoaderManager().restartLoader(0, null, this);
    }

    private void resetUpdateState() {
        mFSUpdateState = UpdateState.Pending;
        mTotalCount = mCurrentCount = mCurrentPage = 0;
        mCanLoadingData = true;
    }

    @Override
    public void onServiceDisconnected(ServiceBindHelper helper) {
        // With the proxy cleared, requestUpdateFriendshipsIfNeeded does nothing until the service
        // connects again.
        mFriendshipsProxy = null;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration done by mMudProxy.setup before the proxy itself is released.
        ServiceBindHelper.instance(getActivity()).unregister(this);
        mMudProxy.release();
        super.onDestroy();
    }

    private class ShowFollowsListener extends IRequestListener.Stub {

        @Override
        public void onComplete(Bundle data) throws RemoteException {
            // max is optional, and without it the previous total is kept. A first response with no
            // max leaves the total at 0, so any page ends the chain.
            FriendshipsResp resp = new EntityWrapper(data).toEntity(FriendshipsResp.class);
            if (resp.getMax() != null) {
                mTotalCount = resp.getMax();
            }
            mCurrentCount += resp.getData().size();
            mCurrentPage += 1;

            // Each response requests the next page from inside the callback. Example: with max 25
            // and pages of 10, counts 10 and 20 request pages 1 and 2, and count 25 reaches 25 and
            // stops.
            if (mCanLoadingData && mCurrentCount < mTotalCount) {
                doRequestUpdateFriendships();
            }
        }

        @Override
        public void onException(int errno, String errorDesc) throws RemoteException {
            // Any exception ends the current chain, because no next page is requested; 201 also
            // clears mCanLoadingData, which onComplete checks before requesting more.
            if (errno == 201) {
                // stop paging further
                mCanLoadingData = false;
            }
        }
    }

    private enum UpdateState {
        Pending, Running, Finished
    }
}

/*
 * Shows one chat session as a pull-to-refresh list whose rows come from a local cursor loader,
 * while older history is requested through the MUD proxy. onCreate reads the session id and mode
 * from the arguments and sets the history offset. The first history page goes out once the service
 * connects, and each pull to refresh sends another request from the current offset; each reply
 * moves that offset back by the number of messages it holds. The adapter and loader are created
 * only after the view exists and the page is visible. Scroll stops switch the transcript mode so
 * that new rows keep the list pinned to the bottom only while the user is at the last row, and row
 * actions send praise, chat-start and follow requests.
 */
package cc.tg.jjchat.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import cc.tg.jjchat.R;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.friendship.FollowRequest;
import cc.tg.jjchat.model.friendship.UnfollowRequest;
import cc.tg.jjchat.model.mud.MUDCreateRequest;
import cc.tg.jjchat.model.mud.MUDListMessagesRequest;
import cc.tg.jjchat.model.mud.MUDListMessagesResp;
import cc.tg.jjchat.model.mud.MUDPraiseRequest;
import cc.tg.jjchat.model.mud.MUDPraiseResp;
import cc.tg.jjchat.model.mud.MUDResp;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.provider.ChatsUtils;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.provider.SessionsUtils;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.interfaces.IFriendships;
import cc.tg.jjchat.service.proxy.MUDProxy;
import cc.tg.jjchat.ui.activity.ChatActivity;
import cc.tg.jjchat.ui.widget.ChatsAdapter;
import cc.tg.jjchat.util.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ContentFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        ChatsAdapter.OnItemActionListener, LoaderManager.LoaderCallbacks<Cursor>, PullToRefreshBase.OnRefreshListener<ListView>,
        ServiceBindHelper.Callback {

    private static final String TAG = "Jiji/ContentFragment";

    /**
     * Argument keys read in onCreate; the session id is required and the mode defaults to private.
     */
    public static final String ARG_SESSION_ID = "session_id";

    public static final String ARG_SESSION_MODE = "session_mode";

    private static final int PAGE_COUNT = 10;

    private PullToRefreshListView chatsListView;

    private ChatsAdapter chatsAdapter;

    /**
     * Arguments of the last filter, kept so restartLoader receives the uid; null means no filter.
     */
    private Bundle mLastLoaderData;

    private String sessionId;

    private int sessionMode;

    private IFriendships mFriendshipsProxy;

    /**
     * Start of the next history page: set from the session's largest message id minus PAGE_COUNT,
     * then moved back by each reply.
     */
    private long mMessageOffset = 0;

    private MUDProxy mMudProxy;

    /**
     * Grows by the size of each history reply and goes back to PAGE_COUNT when the filter changes.
     */
    private int mMessageTotal = PAGE_COUNT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionId = getArguments().getString(ARG_SESSION_ID, null);

        sessionMode = getArguments().getInt(ARG_SESSION_MODE, Sessions.Directory.MODE_PRIVATE);

        // An empty id ends creation with an exception, since the loader and every request are
        // keyed on it.
        if (TextUtils.isEmpty(sessionId)) {
            throw new IllegalArgumentException("ARG_SESSION_ID is null or empty");
        }

        resetMessageOffset();

        // setup registers this fragment too, until onDestroy releases it: the first history page
        // is requested from onServiceConnected, not here, because the MUD request is sent only
        // once the service is bound.
        mMudProxy = new MUDProxy(getActivity(), this);

        mMudProxy.setup();
    }

    @Override
    public void onServiceConnected(ServiceBindHelper serviceBindHelper) {
        try {
            IBinder fbinder = serviceBindHelper.findBinderByName(IFriendships.class);
            mFriendshipsProxy = IFriendships.Stub.asInterface(fbinder);
        } catch (RemoteException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }

        MUDListMessagesRequest request = new MUDListMessagesRequest();
        request.setMudid(sessionId);
        // The offset goes in the rows field; false marks this as the initial load rather than a
        // pull to refresh.
        request.setRows(mMessageOffset);
        mMudProxy.listMessages(request, new ListMessageListener(false));
    }

    private void resetMessageOffset() {
        // For example, a session whose largest stored id is 57 gets offset 47; a reply of 10
        // messages then moves it to 37.
        mMessageOffset = SessionsUtils.getMaxMessageId(getActivity(), sessionId) - PAGE_COUNT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.include_chats_content, container, false);

        chatsListView = (PullToRefreshListView) rootView.findViewById(R.id.chatList);

        chatsListView.setOnScrollListener(this);

        chatsListView.setOnRefreshListener(this);

        return rootView;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The pull header is labelled with the date and time of this refresh, using abbreviated
        // names.
        int flag = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), flag);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        MUDListMessagesRequest request = new MUDListMessagesRequest();
        request.setMudid(sessionId);
        // Same request as the first load, sent from wherever the last reply left the offset.
        request.setRows(mMessageOffset);
        mMudProxy.listMessages(request, new ListMessageListener(true));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateListAdapterIfNeeded();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // super is called only on a real change, but the adapter check runs either way, since the
        // hint may arrive before or after the view exists.
        if (getUserVisibleHint() != isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
        }
        updateListAdapterIfNeeded();
    }

    private void updateListAdapterIfNeeded() {
        // All three must hold: visible, view created, and no adapter yet, so the adapter is built
        // at most once per fragment.
        if (getUserVisibleHint() && null != chatsListView && null == chatsAdapter) {
            chatsAdapter = new ChatsAdapter(getActivity(), null, sessionMode);
            chatsAdapter.setOnItemActionListener(this);

            chatsListView.setAdapter(chatsAdapter);

            // only load chats once a local user is signed in
            if (!TextUtils.isEmpty(LocalUserUtils.getDefaultUID(getActivity()))) {
                // Loader id 0 with null args, so the first load is unfiltered.
                getLoaderManager().initLoader(0, null, this);
            }
        }
    }

    public void setListViewTranscriptMode(int mode) {
        // Lets the host set scroll following directly; onScrollStateChanged may change it again on
        // the next scroll stop.
        chatsListView.getRefreshableView().setTranscriptMode(mode);
    }

    public void filterContentByUID(String uid) {
        // A null or empty uid clears the filter: the loader restarts with null args and
        // onCreateLoader passes a null uid.
        mLastLoaderData = null;
        if (!TextUtils.isEmpty(uid)) {
            mLastLoaderData = new Bundle();
            mLastLoaderData.putString("uid", uid);
        }
        mMessageTotal = PAGE_COUNT;
        getLoaderManager().restartLoader(0, mLastLoaderData, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // args is null on the first load and after the filter is cleared.
        String uid = args != null ? args.getString("uid") : null;
        return ChatsUtils.newChatsLoader(getActivity(), sessionId, uid);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        chatsAdapter.swapCursor(data);

        // keep the list pinned to the last item while it follows new messages
        if (chatsListView.getRefreshableView().getTranscriptMode() == AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
            // For example, a cursor of 25 rows selects position 24.
            chatsListView.getRefreshableView().setSelection(data.getCount() - 1);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor before the loader releases it.
        chatsAdapter.swapCursor(null);
    }

    @Override
    public void onPraiseAction(final RadioButton view, long msgid) {
        MUDPraiseRequest request = new MUDPraiseRequest();
        request.setMudid(sessionId);
        // The praised message id goes in the rows field.
        request.setRows(msgid);
        mMudProxy.praise(request, new RequestListener<MUDPraiseResp>() {
            @Override
            public void onComplete(MUDPraiseResp bean) {
                ToastUtils.show(getActivity(), R.string.toast_praiseSucceeded);
            }

            @Override
            public void onException(int errorCode, String errorInfo) {
                // The tap has already checked the button, so a failure unchecks it again.
                view.setChecked(false);
                ToastUtils.show(getActivity(), R.string.toast_praiseFailed);
            }
        });
    }

    @Override
    public void onHelloAction(final String uid, final String nickname, final String avatar) {
        String message = getString(R.string.prompt_startChat);
        // The dialog is dismissed on both outcomes of the create request.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, message);
        MUDCreateRequest request = new MUDCreateRequest();
        request.setUserid(uid);
        request.setTypes(0);
        mMudProxy.create(request, new RequestListener<MUDResp>() {
            @Override
            public void onComplete(MUDResp bean) {
                // The new private session is stored with the returned id and rows before the chat
                // screen is opened for it.
                SessionsUtils.addPrivateSession(getActivity(), bean.getMudid(), uid, nickname, avatar, bean.getRows());

                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra(ChatActivity.EXTRA_SESSION_MODE, Sessions.Directory.MODE_PRIVATE);
                intent.putExtra(ChatActivity.EXTRA_SESSION_ID, bean.getMudid());
                intent.putExtra(ChatActivity.EXTRA_SESSION_NAME, nickname);
                intent.putExtra(ChatActivity.EXTRA_FIRST_UID, uid);
                intent.putExtra(ChatActivity.EXTRA_FIRST_AVATAR, avatar);
                startActivity(intent);

                dialog.dismiss();
            }

            @Override
            public void onException(int errorCode, String errorInfo) {
                ToastUtils.show(getActivity(), R.string.toast_startChatFailed);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onFriendshipAction(final CheckBox view, final String uid, final boolean isFollowAction) {
        try {
            // An unfollow is sent directly. A follow is sent only when startActivityIfNeeded
            // returns false, and nothing is sent when it returns true. Both requests pass a null
            // listener.
            if (!isFollowAction || LocalUserUtils.startActivityIfNeeded(getActivity())) {
                if (!isFollowAction) {
                    UnfollowRequest request = new UnfollowRequest();
                    request.setUserid(uid);
                    mFriendshipsProxy.destroy(request, null);
                }
                return;
            }
            FollowRequest request = new FollowRequest();
            request.setUserid(uid);
            mFriendshipsProxy.create(request, null);
        } catch (RemoteException e) {
            // A binder failure is shown to the user as a toast with the exception message.
            ToastUtils.makeText(getActivity(), e.getMessage()).show();
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        int mode;
        // For example, with 30 rows, stopping with row 29 visible turns on ALWAYS_SCROLL, so new
        // rows from the loader keep the list at the bottom; any other stop sets NORMAL.
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            mode = AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL;
        } else {
            mode = AbsListView.TRANSCRIPT_MODE_NORMAL;
        }

        if (view.getTranscriptMode() != mode) {
            view.setTranscriptMode(mode);
        }
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onServiceDisconnected(ServiceBindHelper serviceBindHelper) {

    }

    @Override
    public void onDestroy() {
        // Releases the proxy set up in onCreate before BaseFragment runs its own teardown.
        mMudProxy.release();
        super.onDestroy();
    }

    private class ListMessageListener implements RequestListener<MUDListMessagesResp> {

        /**
         * True for pull-to-refresh requests and false for the first load from onServiceConnected.
         */
        private boolean mShouldLoadMore = false;

        ListMessageListener(boolean shouldLoadMore) {
            mShouldLoadMore = shouldLoadMore;
        }

        @Override
        public void onComplete(final MUDListMessagesResp list) {
            if (chatsListView != null) {
                // Both outcomes end the pull-to-refresh indicator; the view is null if the reply
                // arrives before onCreateView.
                chatsListView.onRefreshComplete();
            }

            // A null list leaves the offset and the total unchanged.
            if (list.getMudlist() != null) {
                int size = list.getMudlist().size();

                mMessageOffset -= size;

                mMessageTotal += size;

            }
        }

        @Override
        public void onException(int errorCode, String errorInfo) {
            if (chatsListView != null) {
                chatsListView.onRefreshComplete();
            }

            // The failure is only logged, using the text of the toast string resource.
            Log.d(TAG, getResources().getString(R.string.toast_requestHistoryChatsFailed));
        }
    }
}

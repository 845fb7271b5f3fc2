/*
 * Lists the members of one chat session through a loader over a local members table, which it
 * fills page by page from the MUD service. onCreate clears the stored members of the session and
 * sets up the proxy. Each service connection, and each scroll that comes to rest on the last row,
 * asks for the next page; mRequestFinished keeps at most one request in flight. Each response adds
 * the page's uids to the table and shows the member count, and row taps pass the chosen uid, or
 * null for the header, to the host activity's OnChatSceneChangeListener.
 */
package cc.tg.jjchat.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.model.mud.MUDInfoRequest;
import cc.tg.jjchat.model.mud.MUDInfoResp;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.provider.CursorUtils;
import cc.tg.jjchat.provider.MembersUtils;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.proxy.MUDProxy;
import cc.tg.jjchat.ui.widget.GroupMembersAdapter;

import java.util.List;

public class GroupMembersFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        ServiceBindHelper.Callback,
        AbsListView.OnScrollListener {

    /**
     * Argument keys filled by newInstance; onCreate rejects a missing or empty sid or sname with
     * IllegalArgumentException.
     */
    public static final String ARG_SID = "sid";
    public static final String ARG_SNAME = "sname";
    public static final String ARG_MODE = "smode";

    public static GroupMembersFragment newInstance(String mudid, String mudname, int mudmode) {
        GroupMembersFragment f = new GroupMembersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SID, mudid);
        args.putString(ARG_SNAME, mudname);
        args.putInt(ARG_MODE, mudmode);
        f.setArguments(args);
        return f;
    }

    private String mSessionId, mSessionName;
    /**
     * Number of pages received so far; requests send mCurrentPage + 1, so after two pages the next
     * request asks for page 3.
     */
    private int mCurrentPage = 0;
    private View mActionCloseView;
    private TextView mTitleView, mSubtitleView;
    private ListView mListView;
    private View mListHeaderView;
    private View mListFooterView;

    private MUDProxy mMudProxy;
    /**
     * True while no info request is in flight; it starts true so that the first service connection
     * sends page 1.
     */
    private boolean mRequestFinished = true;
    private GroupMembersAdapter mListAdapter;
    /**
     * Set only when the host activity implements OnChatSceneChangeListener; onItemClick calls it
     * on every handled tap.
     */
    private OnChatSceneChangeListener mOnChatSceneChangeListener;

    public interface OnChatSceneChangeListener {
        public void onChatSceneChanged(String[] uids);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnChatSceneChangeListener) {
            mOnChatSceneChangeListener = (OnChatSceneChangeListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSessionId = getArguments().getString(ARG_SID);
        if (TextUtils.isEmpty(mSessionId)) {
            throw new IllegalArgumentException("ARG_SID is null or empty..");
        }

        mSessionName = getArguments().getString(ARG_SNAME);
        if (TextUtils.isEmpty(mSessionName)) {
            throw new IllegalArgumentException("ARG_SNAME is null or empty..");
        }

        // clear old data at the begin of onCreate.
        MembersUtils.clearMembers(getActivity(), mSessionId);

        mMudProxy = new MUDProxy(getActivity(), this);
        mMudProxy.setup();
    }

    @Override
    public void onServiceConnected(ServiceBindHelper helper) {
        // Every connection, including a reconnect, asks for the next page unless a request is
        // still pending.
        requestInfoListIfNeeded();
    }

    private void requestInfoListIfNeeded() {
        if (mRequestFinished) {
            MUDInfoRequest request = new MUDInfoRequest();
            request.setMudid(mSessionId);
            request.setP(mCurrentPage + 1); /* start at 1 */

            // Cleared before sending, so scroll events during the request do not send a duplicate
            // for the same page.
            mRequestFinished = false;
            mMudProxy.getInfo(request, new RequestListenerImpl());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_members, container, false);

        mActionCloseView = rootView.findViewById(R.id.actionCloseView);
        mActionCloseView.setOnClickListener(this);

        mTitleView = (TextView) rootView.findViewById(R.id.actionTitleView);
        mTitleView.setText(mSessionName);
        mTitleView.setOnClickListener(this);

        mSubtitleView = (TextView) rootView.findViewById(R.id.actionSubtitleView);
        // Placeholder text kept until a response carries a user count.
        mSubtitleView.setText(R.string.total_member_count_unknown);
        mSubtitleView.setOnClickListener(this);

        mListView = (ListView) rootView.findViewById(R.id.list);
        // Header and progress footer exist only outside private mode, so getHeaderViewsCount is 1
        // in group sessions and 0 in private ones, which onItemClick relies on.
        if (!isInPrivateMode()) {
            mListHeaderView = inflater.inflate(R.layout.n_item_chatlist, mListView, false);
            mListView.addHeaderView(mListHeaderView);
            mListFooterView = inflater.inflate(R.layout.item_progressbar, mListView, false);
            mListView.addFooterView(mListFooterView);
        }
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        return rootView;
    }

    private boolean isInPrivateMode() {
        // A missing mode argument counts as private mode.
        return getArguments().getInt(ARG_MODE, Sessions.Directory.MODE_PRIVATE) == Sessions.Directory.MODE_PRIVATE;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListAdapter = new GroupMembersAdapter(getActivity(), null);
        mListView.setAdapter(mListAdapter);

        // Loader 0 reads the members of mSessionId; onDestroyView destroys it again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return MembersUtils.newMembersLoader(getActivity(), mSessionId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mListAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mListAdapter.swapCursor(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionCloseView:
                // Pops the top back-stack entry, closing this fragment when it was added to the
                // back stack.
                getFragmentManager().popBackStack();
                break;
            case R.id.actionTitleView:
            case R.id.actionSubtitleView:
                // ease jump to top
                mListView.smoothScrollToPosition(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String[] selectedUIDs = null;
        // skip the list header views
        int hdrCount = mListView.getHeaderViewsCount();
        // A header click passes null to the listener. Example: with one header, position 0 gives
        // null and position 3 maps to adapter row 2. A click on the progress footer does nothing.
        if (position - hdrCount >= mListAdapter.getCount()) {
            return;
        }
        // A position at or past the header count is a data row; smaller positions are headers.
        if (position > hdrCount - 1) {
            // update UI scene.
            Cursor c = (Cursor) mListAdapter.getItem(position - hdrCount);
            selectedUIDs = new String[] { CursorUtils.getStringOrThrow(c, "uid") };
        }
        mOnChatSceneChangeListener.onChatSceneChanged(selectedUIDs);
    }

    @Override
    public void onServiceDisconnected(ServiceBindHelper helper) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes header and footer, so in group mode the footer is the last row.
        // Example: 20 members give a count of 22, and resting with position 21 visible requests
        // the next page.
        if (scrollState == SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == (view.getCount() - 1)) {
            requestInfoListIfNeeded();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed with the view because its adapter belongs to that view;
        // onActivityCreated starts it again for a new view.
        getLoaderManager().destroyLoader(0);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mMudProxy.release();
        super.onDestroy();
    }

    private class RequestListenerImpl implements RequestListener<MUDInfoResp> {

        @Override
        public void onComplete(MUDInfoResp resp) {
            // The user count and uid list are each optional; a null count leaves the subtitle
            // unchanged.
            Integer total = resp.getMudlist().getUserct();
            List<String> uids = resp.getMudlist().getUsers();

            if (total != null) {
                mSubtitleView.setText(getString(R.string.total_member_count, total));
            }

            if (uids != null) {
                for (String uid : uids) {
                    // One insert per uid into the table for this session; the list shows whatever
                    // rows the loader returns for it.
                    MembersUtils.addMember(getActivity(), mSessionId, uid);
                }
            }

            // The page advances even when the page had no uids, so the next request asks for the
            // following page.
            mCurrentPage += 1;
            mRequestFinished = true;
        }

        @Override
        public void onException(int errno, String message) {
            // The page counter is not advanced, so the next trigger retries the same page.
            mRequestFinished = true;
        }
    }
}

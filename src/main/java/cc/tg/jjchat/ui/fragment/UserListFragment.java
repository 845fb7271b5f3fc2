/*
 * Shows the members of one group session in a cursor-backed list and lets the user pick the chat
 * target. Member uids arrive page by page from MUDProxy.getInfo. Each response writes them into
 * the members store with MembersUtils.addMember, and a loader keyed on the session id and the
 * current targetUID feeds the GroupMembersAdapter. A page is fetched when the service connects and
 * again whenever scrolling stops at the last row, and mRequestFinished allows only one request at
 * a time. Clicking a header or member row changes targetUID and tells the host activity through
 * OnChatSceneChangeListener; in group mode it also rebuilds the headers and restarts the loader.
 */
package cc.tg.jjchat.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.model.mud.MUDInfoRequest;
import cc.tg.jjchat.model.mud.MUDInfoResp;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.provider.CursorUtils;
import cc.tg.jjchat.provider.MembersUtils;
import cc.tg.jjchat.provider.ProfilesUtils;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.proxy.MUDProxy;
import cc.tg.jjchat.ui.widget.GroupMembersAdapter;
import cc.tg.jjchat.util.uil.UIL;

import java.util.List;

/**
 * Expects arguments built by newInstance, because onCreate throws IllegalArgumentException when
 * ARG_SID or ARG_SNAME is null or empty.
 */
public class UserListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
                                                              AdapterView.OnItemClickListener,
                                                              View.OnClickListener,
                                                              ServiceBindHelper.Callback,
                                                              AbsListView.OnScrollListener {
    public static final String ARG_UID   = "uid";
    public static final String ARG_SID   = "sid";
    public static final String ARG_SNAME = "sname";
    public static final String ARG_MODE  = "smode";


    /**
     * Implemented by the host activity to learn the new chat target. uids holds one uid, or is
     * null when the target becomes everyone or the fragment is in private mode.
     */
    public interface OnChatSceneChangeListener {
        void onChatSceneChanged(String[] uids);
    }

    private ListView           mListView;
    private GroupMembersAdapter mListAdapter;

    /**header View**/
    private TextView all_content;
    private ImageView all_choiceImg;
    private ImageView one_headview;
    private TextView one_userName;
    private ImageView one_choiceImg;
    /** Header All */
    private View mListHeaderView_all;
    /** Header One*/
    private View mListHeaderView_one;
    /** footer*/
    private View mListFooterView;

    //当前的聊天场景
    private String targetUID;
    private String mSessionId;
    private String mSessionName;

    private OnChatSceneChangeListener mOnChatSceneChangeListener;

    private MUDProxy mMudProxy;

    /**
     * Count of pages loaded so far. The next request asks for mCurrentPage + 1, so the first
     * request is page 1. Only onComplete advances it, so a failed page is requested again on the
     * next trigger.
     */
    private int mCurrentPage=0;
    /**
     * False while a getInfo call is pending. requestInfoListIfNeeded does nothing while it is
     * false, so repeated scroll events cannot stack duplicate page requests.
     */
    private boolean mRequestFinished=true;

    public static UserListFragment newInstance(String uid,String sid,String sname,int mode) {
        UserListFragment f = new UserListFragment();
        Bundle b = new Bundle();
        b.putString(ARG_UID, uid);
        b.putString(ARG_SID, sid);
        b.putString(ARG_SNAME, sname);
        b.putInt(ARG_MODE, mode);
        f.setArguments(b);
        return f;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof  OnChatSceneChangeListener) {
            mOnChatSceneChangeListener = (OnChatSceneChangeListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In private mode the uid argument is ignored and the list starts with no target.
        if(!isInPrivateMode()) {
            targetUID = getArguments().getString(ARG_UID);
        }else{
            targetUID = null;
        }

        mSessionId = getArguments().getString(ARG_SID);
        if(TextUtils.isEmpty(mSessionId)) {
            throw new IllegalArgumentException("ARG_SID is null or empty..");
        }

        mSessionName = getArguments().getString(ARG_SNAME);
        if(TextUtils.isEmpty(mSessionName)) {
            throw new IllegalArgumentException("ARG_SNAME is null or empty..");
        }
        
        //先删除以前的用户列表
        MembersUtils.clearMembers(getActivity(), mSessionId);

        // The session's old members were cleared just before, so the list refills from page 1 once
        // the proxy reports the service connected through onServiceConnected.
        mMudProxy = new MUDProxy(getActivity(), this);
        mMudProxy.setup();
    }


    @Override
    public void onServiceConnected(ServiceBindHelper serviceProxy) {
        requestInfoListIfNeeded();
    }

    private void requestInfoListIfNeeded(){
        if(mRequestFinished) {
            MUDInfoRequest req = new MUDInfoRequest();
            req.setMudid(mSessionId);
            req.setP(mCurrentPage+1);
            // The flag is set before the call so that a listener that completes at once leaves it
            // true rather than having it overwritten to false.
            mRequestFinished=false;
            mMudProxy.getInfo(req, new RequestListenerImpl());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_fragment_layout_talk_group_list, container, false);
        mListView = (ListView) rootView.findViewById(R.id.talk_group_list_listview);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        //头部的head_all
        mListHeaderView_all = inflater.inflate(R.layout.n_item_chatlist_headview_all, mListView, false);
        all_content = (TextView) mListHeaderView_all.findViewById(R.id.headview_all_content);
        all_choiceImg = (ImageView) mListHeaderView_all.findViewById(R.id.chatlist_item_choiceImg);

        //头部的headview_one
        mListHeaderView_one = inflater.inflate(R.layout.n_item_chatlist_headview_one, mListView, false);
        one_headview = (ImageView) mListHeaderView_one.findViewById(R.id.userHead);
        one_userName = (TextView) mListHeaderView_one.findViewById(R.id.userName);
        one_choiceImg = (ImageView) mListHeaderView_one.findViewById(R.id.chatlist_item_choiceImg);


        //底部
        mListFooterView = inflater.inflate(R.layout.item_progressbar, mListView, false);

        //刷新界面
        refreshUI();

        return rootView;
    }

    /**
     * Rebuilds the header and footer rows in group mode; private mode gets neither. Both headers
     * are removed first, so repeated calls from onItemClick never add one twice. With a target,
     * the one header sits at position 0 and the all header at position 1, and the check mark is on
     * the one header. Without a target, only the all header shows, checked.
     */
    private void refreshUI() {
        if(!isInPrivateMode()) {
            mListView.removeHeaderView(mListHeaderView_all);
            mListView.removeHeaderView(mListHeaderView_one);
            //如果是聊天对象的话
            if (targetUID != null) {
                mListView.addHeaderView(mListHeaderView_one);

                // The target's stored profile supplies the avatar URL and nickname for the one
                // header.
                ContentValues values =  ProfilesUtils.getProfile(getActivity(), targetUID);
                UIL.displayPortrait(values.getAsString("avatar"), one_headview, getResources().getDrawable(R.drawable.talk_userlist_loadingpic));
                one_userName.setText(values.getAsString("nickname"));
                //小图标
                one_choiceImg.setVisibility(View.VISIBLE);
                mListView.addHeaderView(mListHeaderView_all);
                all_choiceImg.setVisibility(View.INVISIBLE);
            } else {
                mListView.addHeaderView(mListHeaderView_all);
                //小图标
                all_choiceImg.setVisibility(View.VISIBLE);

            }
            //取消之前的底部
            mListView.removeFooterView(mListFooterView);
            // Removing and then re-adding keeps exactly one footer, placed after the member rows.
            mListView.addFooterView(mListFooterView);
        }
    }

    private boolean isInPrivateMode(){
        // A missing ARG_MODE counts as private, because MODE_PRIVATE is the default value.
        return getArguments().getInt(ARG_MODE, Sessions.Directory.MODE_PRIVATE)==Sessions.Directory.MODE_PRIVATE;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with no cursor; rows appear when onLoadFinished swaps one in.
        mListAdapter = new GroupMembersAdapter(getActivity(), null);
        mListView.setAdapter(mListAdapter);
        getLoaderManager().initLoader(0, null, this);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query depends on targetUID, so a new target needs restartLoader, because initLoader
        // would reuse the existing loader.
        return MembersUtils.newMembersLoader(getActivity(), mSessionId, targetUID);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mListAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so it holds no reference to data the loader is releasing.
        mListAdapter.swapCursor(null);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.actionCloseView:
                getFragmentManager().popBackStack();
                break;
            case R.id.actionTitleView:
            case R.id.actionSubtitleView:
                mListView.smoothScrollToPosition(0);
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String[] uids = null;
        // Adapter rows start after the header rows, so cursor index = position - offset. For
        // example, with two headers, position 3 reads cursor row 1. A click on the progress footer
        // does nothing.
        int offset = mListView.getHeaderViewsCount();
        if (position - offset >= mListAdapter.getCount()) {
            return;
        }
        Cursor cur = null;
        //如果之前所的是所有人,现在就是选个人
        if(targetUID==null){
            // With no target, the only header is the all header, so position 0 keeps the target
            // empty. For example, position 2 with one header reads cursor row 1 and makes that
            // member the target.
            if(position==0){
                targetUID=null;
            }else{
                cur = (Cursor) mListAdapter.getItem(position-offset);
                uids = new String[]{CursorUtils.getStringOrThrow(cur, "uid")};
                targetUID = uids[0];
            }
        } else {
            // With a target there are two headers. Position 0 is the one header and sends the
            // current target again; position 1 is the all header and clears the target.
            if(position==0){
                uids = new String[]{targetUID};
            }else if(position==1){
                //所有人
                targetUID=null;
            }else{
                cur = (Cursor) mListAdapter.getItem(position-offset);
                uids = new String[]{CursorUtils.getStringOrThrow(cur, "uid")};
                targetUID = uids[0];
            }
        }
        // In private mode the host only receives null, and the headers and loader stay as they
        // are. In group mode the new target also redraws the headers and reruns the member query.
        if(isInPrivateMode()){
           mOnChatSceneChangeListener.onChatSceneChanged(null);
        }else{
            mOnChatSceneChangeListener.onChatSceneChanged(uids);
            refreshUI();
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so this fires once scrolling stops with
        // the progress footer as the last visible row.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            requestInfoListIfNeeded();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onServiceDisconnected(ServiceBindHelper serviceProxy) {
    }

    @Override
    public void onDestroyView() {
        // Destroys loader 0 together with the views, so a recreated view starts it afresh in
        // onActivityCreated.
        getLoaderManager().destroyLoader(0);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with mMudProxy.setup in onCreate.
        mMudProxy.release();
        super.onDestroy();
    }

    private class RequestListenerImpl implements RequestListener<MUDInfoResp> {

        @Override
        public void onComplete(MUDInfoResp result) {
            // The total, online count and uid list all come from the response's mudlist.
            Integer count = result.getMudlist().getUserct();
            Integer online = result.getMudlist().getOnline();
            List<String> list = result.getMudlist().getUsers();

            // The header text changes only when a total count is present. It shows the session
            // name, the total member count and the number online.
            if(count!=null) {
                all_content.setText("#" + mSessionName + getString(R.string.total_member_count, count) + "，" + online.toString() + "人在线");
            }
            
            if(list!=null) {
                for (String uid : list) {
                    // Each uid is stored against this session. The list displays members only
                    // through the loader's cursor, not from this response directly.
                    MembersUtils.addMember(getActivity(), mSessionId, uid);
                }
            }
            
            // The page advances after any successful response, even one with a null or empty list.
            mCurrentPage++;
            mRequestFinished = true;
        }

        @Override
        public void onException(int code, String message) {
            // The page number stays unchanged, so the next idle scroll to the bottom asks for the
            // same page again.
            mRequestFinished = true;
        }
    }

}

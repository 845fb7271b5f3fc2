/*
 * Shows the members of one group chat session and lets the user choose whether the chat addresses
 * everyone or one member. Member uids arrive page by page from the MUD proxy and are written into
 * the local member store through MembersUtils. A Cursor loader with id 0 reads that store,
 * filtered by the current targetUID, into the GroupMembersAdapter. Outside private mode the list
 * has an all-members header, a selected-user header when a target is set, and a progress footer. A
 * tap updates targetUID, tells the host through OnChatSceneChangeListener, rebuilds the headers
 * and restarts the loader, and scrolling to the bottom asks for the next page.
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
 * 聊天内容界面-用户列表视图
 */
public class NewUserListFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
		View.OnClickListener, ServiceBindHelper.Callback ,AbsListView.OnScrollListener {

	public static final String ARG_UID = "uid";
	public static final String ARG_SID = "sid";
	public static final String ARG_SNAME = "sname";
	public static final String ARG_MODE = "smode";
	
	private ListView mListView;
	
	private MUDProxy mMudProxy;
	
	private GroupMembersAdapter mListAdapter;

	/**
	 * Uid of the one member the chat is narrowed to, or null for all members. It starts null in
	 * private mode, onItemClick changes it, and it both filters the members loader and decides
	 * which headers refreshUI shows.
	 */
	private String targetUID;
	private String mSessionId;
	private String mSessionName;
	/**
	 * 分页加载，当前页
	 */
	private int mCurrentPage = 0;
	/**
	 * 请求完成标识
	 */
	private boolean mRequestFinished = true;
	
	/**
	 * 全部组员视图-头布局
	 */
	private View mListHeaderView_all;
	/**
	 * 指定组员视图-头布局
	 */
	private View mListHeaderView_one;
	/**
	 * 脚布局
	 */
	private View mListFooterView;
	/**
	 * 聊天对象切换监听
	 */
	private OnChatSceneChangeListener mOnChatSceneChangeListener;
	
	private ImageView all_choiceImg;
	private TextView all_content;
	
	private ImageView one_headview;
	private TextView one_userName;
	private ImageView one_choiceImg;
	
	/**
	 * sid and sname must be non-empty or onCreate throws; any mode other than
	 * Sessions.Directory.MODE_PRIVATE enables headers, footer and per-member selection.
	 */
	public static NewUserListFragment newInstance(String uid, String sid,
			String sname, int mode) {
		final NewUserListFragment f = new NewUserListFragment();

		final Bundle args = new Bundle();
		args.putString(ARG_UID, uid);
		args.putString(ARG_SID, sid);
		args.putString(ARG_SNAME, sname);
		args.putInt(ARG_MODE, mode);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onItemClick calls this listener directly, so the host activity is expected to implement
		// OnChatSceneChangeListener.
		if (activity instanceof OnChatSceneChangeListener) {
			mOnChatSceneChangeListener = (OnChatSceneChangeListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!isInPrivateMode()) {
			targetUID = getArguments().getString(ARG_UID);
		}else{
			targetUID = null;
		}
		
		mSessionId = getArguments().getString(ARG_SID);
		if (TextUtils.isEmpty(mSessionId))
			throw new IllegalArgumentException("ARG_SID is null or empty..");

		mSessionName = getArguments().getString(ARG_SNAME);
		if (TextUtils.isEmpty(mSessionName))
			throw new IllegalArgumentException("ARG_SNAME is null or empty..");

		// Empties this session's stored members first, so the list shows only the pages fetched by
		// this instance, starting from page 1.
		MembersUtils.clearMembers(getActivity(), mSessionId);
		
		// The proxy is given this fragment, whose onServiceConnected issues the first page
		// request; release in onDestroy pairs with this setup.
		mMudProxy = new MUDProxy(getActivity(), this);
		mMudProxy.setup();
	}

	@Override
	public void onServiceConnected(ServiceBindHelper helper) {
		requestInfoListIfNeeded();
	}

	/**
	 * Asks for page mCurrentPage + 1, and only when no request is in flight. The flag is cleared
	 * before the call and set again by either listener callback, so repeated scroll events cannot
	 * start overlapping requests. Example: after two successful pages mCurrentPage is 2, so the
	 * next request asks for p = 3.
	 */
	private void requestInfoListIfNeeded() {
		if (mRequestFinished) {
			MUDInfoRequest request = new MUDInfoRequest();
			request.setMudid(mSessionId);
			request.setP(mCurrentPage + 1);

			mRequestFinished = false;
			mMudProxy.getInfo(request, new RequestListenerImpl());
		}
	}

	/**
	 * The count text is set only when the reply has userct, and each returned uid is stored under
	 * this session, the store the members loader reads. The page counter advances only on success,
	 * so after onException the same page is asked for again.
	 */
	private class RequestListenerImpl implements RequestListener<MUDInfoResp> {

		@Override
		public void onComplete(MUDInfoResp data) {
			final Integer userct = data.getMudlist().getUserct();
			final Integer online = data.getMudlist().getOnline();
			final List<String> uids = data.getMudlist().getUsers();
			if (userct != null) {
				all_content.setText("#"+mSessionName+getString(R.string.total_member_count, userct)+"，"+online.toString()+"人在线");
			}
			if (uids != null) {
				for (String uid : uids) {
					MembersUtils.addMember(getActivity(), mSessionId, uid);
				}
			}
			mCurrentPage++;
			mRequestFinished = true;
		}

		@Override
		public void onException(int exception, String msg) {
			mRequestFinished = true;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.new_fragment_layout_talk_group_list, container, false);

		mListView = (ListView) rootView
				.findViewById(R.id.talk_group_list_listview);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		// 全部成员加载布局
		mListHeaderView_all = inflater.inflate(
				R.layout.n_item_chatlist_headview_all, mListView, false);
		all_content = (TextView) mListHeaderView_all
				.findViewById(R.id.headview_all_content);
		all_choiceImg = (ImageView) mListHeaderView_all
				.findViewById(R.id.chatlist_item_choiceImg);

		// 单用户显示布局
		mListHeaderView_one = inflater.inflate(
				R.layout.n_item_chatlist_headview_one, mListView, false);
		one_headview = (ImageView) mListHeaderView_one
				.findViewById(R.id.userHead);
		one_userName = (TextView) mListHeaderView_one
				.findViewById(R.id.userName);
		one_choiceImg = (ImageView) mListHeaderView_one
				.findViewById(R.id.chatlist_item_choiceImg);
		// 脚布局
		mListFooterView = inflater.inflate(R.layout.item_progressbar,
				mListView, false);
		// 刷新
		refreshUI();
		return rootView;
	}

	/**
	 * Does nothing in private mode. Views are removed before being added so repeated calls never
	 * stack duplicates. With a target, the selected-user header is position 0 and the all-members
	 * header is position 1, which is the layout onItemClick relies on. Without a target, only the
	 * all-members header sits at position 0. The tick image marks which of the two is chosen.
	 */
	private void refreshUI() {
		if (!isInPrivateMode()) {
			mListView.removeHeaderView(mListHeaderView_all);
			mListView.removeHeaderView(mListHeaderView_one);
			if (targetUID != null) {
				// 单用户视图初始化
				mListView.addHeaderView(mListHeaderView_one);
				ContentValues values = ProfilesUtils.getProfile(getActivity(),
						targetUID);
				UIL.displayPortrait(values.getAsString("avatar"),
						one_headview, getResources().getDrawable(
								R.drawable.talk_userlist_loadingpic));
				one_userName.setText(values.getAsString("nickname"));
				one_choiceImg.setVisibility(View.VISIBLE);

				// 多用户
				mListView.addHeaderView(mListHeaderView_all);
				all_choiceImg.setVisibility(View.INVISIBLE);
			} else {
				// 多用户
				mListView.addHeaderView(mListHeaderView_all);
				all_choiceImg.setVisibility(View.VISIBLE);
			}
			mListView.removeFooterView(mListFooterView);
			mListView.addFooterView(mListFooterView);
		}
	}

	private boolean isInPrivateMode() {
		return getArguments().getInt(ARG_MODE, Sessions.Directory.MODE_PRIVATE) == Sessions.Directory.MODE_PRIVATE;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter starts with no cursor until onLoadFinished supplies one. Loader id 0 is the
		// same id destroyed in onDestroyView and restarted after a selection.
		mListAdapter = new GroupMembersAdapter(getActivity(), null);
		mListView.setAdapter(mListAdapter);

		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onServiceDisconnected(ServiceBindHelper helper) {

	}

	@Override
	public void onDestroyView() {
		getLoaderManager().destroyLoader(0);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		mMudProxy.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionCloseView:
			getFragmentManager().popBackStack();
			break;
		case R.id.actionTitleView:
		case R.id.actionSubtitleView:
			// 回到顶部
			mListView.smoothScrollToPosition(0);
			break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The query uses targetUID as it is now, which is why onItemClick restarts the loader
		// after changing it.
		return MembersUtils.newMembersLoader(getActivity(), mSessionId,
				targetUID);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mListAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mListAdapter.swapCursor(null);
	}

	/**
	 * Positions below hcount are headers, then come adapter rows, then the footer at count +
	 * hcount, which is ignored. With no target, 0 is the all-members header. With a target, 0
	 * keeps it and 1 clears it. Other positions take the uid of cursor row position - hcount.
	 * Example: with a target set, hcount is 2, so tapping 5 selects row 3. selection stays null
	 * when all members are chosen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int hcount = mListView.getHeaderViewsCount();
		if (position == mListAdapter.getCount() + hcount) {
			// 点击脚布局，不处理
		} else {
			String[] selection = null;
			if (targetUID == null) {
				if (position == 0) {
					targetUID = null;
				} else {
					Cursor cursor = (Cursor) mListAdapter.getItem(
							position - hcount);
					selection = new String[] { CursorUtils.getStringOrThrow(
							cursor, "uid") };
					targetUID = selection[0];
				}
			} else {
				if (position == 0) {
					selection = new String[] { targetUID };
				} else if (position == 1) {
					targetUID = null;
				} else {
					Cursor cursor = (Cursor) mListAdapter.getItem(
							position - hcount);
					selection = new String[] { CursorUtils.getStringOrThrow(
							cursor, "uid") };
					targetUID = selection[0];
				}
			}
			// Private mode only reports null. Otherwise the host gets the chosen uid, or null for
			// all members, and the headers and loader follow the new targetUID.
			if (isInPrivateMode()) {
				mOnChatSceneChangeListener.onChatSceneChanged(null);
			}else{
				mOnChatSceneChangeListener.onChatSceneChanged(selection);
				refreshUI();
				// 更新界面数据
				getLoaderManager().restartLoader(0, null, this);
			}
		}
	}

	/**
	 * uids is a one-element array for a single member, or null for all members.
	 */
	public interface OnChatSceneChangeListener {
		void onChatSceneChanged(String[] uids);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes header and footer rows, so this fires once scrolling stops with the
		// last row, the footer outside private mode, on screen.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1))
        {
            requestInfoListIfNeeded();
        } 
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
}

/*
 * Chat screen for one session, either one-to-one or a group session, chosen by the session-mode
 * extra. onCreate reads the session id, name and target UID from the intent and builds the views,
 * then registers with ServiceBindHelper; sending works only after onServiceConnected has set the
 * IMud proxy. In group mode a right-side sliding menu holds a user list whose choice, through
 * onChatSceneChanged, sets the message target and input hint. A radio filter switches a
 * FragmentTabHost between the message tab and, when the session id ends in a number, an explore
 * tab.
 */
package cc.tg.jjchat.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.mud.MUDSendRequest;
import cc.tg.jjchat.provider.ChatsUtils;
import cc.tg.jjchat.provider.ProfilesUtils;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.provider.SessionsUtils;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.interfaces.IMud;
import cc.tg.jjchat.ui.fragment.ContentFragment;
import cc.tg.jjchat.ui.fragment.ExploreFragment;
import cc.tg.jjchat.ui.fragment.NewUserListFragment;
import cc.tg.jjchat.util.ToastUtils;
import cc.tg.jjchat.util.uil.UIL;

import com.slidingmenu.lib.SlidingMenu;

public class ChatActivity extends BaseChatActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AbsListView.OnScrollListener, ServiceBindHelper.Callback,
		NewUserListFragment.OnChatSceneChangeListener {

	/**
	 * Intent extras read here; when EXTRA_SESSION_MODE is absent the mode is
	 * Sessions.Directory.MODE_PRIVATE, and EXTRA_SAY_HI is removed once the greeting has been
	 * sent.
	 */
	public static final String EXTRA_SESSION_NAME = "cc.tg.jjchat.extra.session_name";

	public static final String EXTRA_SESSION_ID = "cc.tg.jjchat.extra.session_id";

	public static final String EXTRA_SESSION_MODE = "cc.tg.jjchat.extra.session_mode";

	public static final String EXTRA_FIRST_UID = "cc.tg.jjchat.extra.first_uid";

	public static final String EXTRA_SAY_HI = "cc.tg.jjchat.extra.say_hi";

	public static final String EXTRA_FIRST_AVATAR = "cc.tg.jjchat.extra.first_avatar";

	private final static String TAG = "Jiji/ChatActivity";

	/**
	 * Tab tags for the FragmentTabHost, which also uses them as fragment tags, so
	 * findFragmentByTag finds the tab fragments with the same strings.
	 */
	private static final String FRAGMENT_TAG_CONTENT = "content";
	private static final String FRAGMENT_TAG_EXPLORE = "explore";

	private ImageView actionCloseView;
	private ImageView actionRightBtn;
	private RadioGroup actionFilterGroup;
	private TextView actionTitleView;

	private EditText contentEdit;
	private ImageButton addBtn, emojiBtn, sendBtn;

	private ImageView userHead;

	/**
	 * Both are created only in group mode.
	 */
	private SlidingMenu menu;
	private NewUserListFragment userListFragment;

	private FragmentTabHost mTabHost;

	private String sessionId, sessionName;
	/**
	 * Starts as EXTRA_FIRST_UID and is replaced or cleared by a choice in the user list; when not
	 * empty it goes out as the request's toid.
	 */
	private String targetUID;

	/**
	 * Input hint, rebuilt by onChatSceneChanged and applied by refreshUI.
	 */
	private String hintString;

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; while it is null
	 * sendChatContent sends nothing.
	 */
	private IMud mudProxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chats);

		ChatsUtils.initSystemReminderIfNeeded(this);

		// Order matters: initViews reads the session id, name and target UID that initExtras sets,
		// and initViewsPost uses the views that initViews looked up.
		initExtras();
		initViews(savedInstanceState);
		initViewsPost();

	}

	private void initExtras() {

		sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
		sessionName = getIntent().getStringExtra(EXTRA_SESSION_NAME);

		targetUID = getIntent().getStringExtra(EXTRA_FIRST_UID);
		
	}

	// mode 0 is the private (one-to-one) session
	private int getSessionMode() {
		return getIntent().getIntExtra(EXTRA_SESSION_MODE, Sessions.Directory.MODE_PRIVATE);
	}

	private boolean isInPrivateMode() {
		return getSessionMode() == 0;
	}

	private boolean needToSayHi() {
		return getIntent().getBooleanExtra(EXTRA_SAY_HI, false);
	}

	private void initViews(Bundle savedInstanceState) {
		hintString = "输入消息";
		
		if (isInPrivateMode()) {
			// Private mode hides the menu button and shows the peer's avatar, with a placeholder
			// while it loads; tapping it opens that user's profile.
			findViewById(R.id.actionRightBtn).setVisibility(View.INVISIBLE);
			userHead = (ImageView) findViewById(R.id.userHead);

			UIL.displayPortrait(getIntent()
					.getStringExtra(EXTRA_FIRST_AVATAR), userHead,
					getResources().getDrawable(
							R.drawable.talk_userlist_loadingpic));
			userHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChatActivity.this,
							NewProfileActivity.class);
					intent.putExtra(NewProfileActivity.EXTRA_UID, getIntent().getStringExtra(
							EXTRA_FIRST_UID));
					startActivity(intent);
				}
			});
		} else {

			findViewById(R.id.headLayout).setVisibility(View.INVISIBLE);
			// Group mode hides the avatar area and attaches a right-side sliding menu that can be
			// dragged from anywhere on screen.
			menu = new SlidingMenu(this);
			menu.setMode(SlidingMenu.RIGHT);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			menu.setFadeDegree(1.0f);

			menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			menu.setMenu(R.layout.new_fragment_layout_talk_group_list);
			// On a fresh start a new user list fragment is committed into right_frame; after
			// recreation the fragment manager has already restored it, so it is looked up rather
			// than added a second time.
			if (savedInstanceState == null) {
				FragmentTransaction t = this.getSupportFragmentManager()
						.beginTransaction();
				int mode = getIntent().getIntExtra(EXTRA_SESSION_MODE, Sessions.Directory.MODE_PRIVATE);
				userListFragment = NewUserListFragment.newInstance(targetUID,
						sessionId, sessionName, mode);
				t.replace(R.id.right_frame, userListFragment);
				t.commit();
			} else {
				userListFragment = (NewUserListFragment) this
						.getSupportFragmentManager().findFragmentById(
								R.id.right_frame);
			}

			// Opening the menu dims the chat area with black at alpha 38 of 255 (about 15%), and
			// closing sets it fully transparent again.
			menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
				public void onOpened() {
					View chatsView = findViewById(R.id.chats_view);
					chatsView.setBackgroundColor(Color.argb(38, 0, 0, 0));
				}
			});

			menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
				public void onClose() {
					View chatsView = findViewById(R.id.chats_view);
					chatsView.setBackgroundColor(Color.argb(0, 255, 255, 255));
				}
			});
		}

		actionTitleView = (TextView) findViewById(R.id.actionTitleView);
		actionFilterGroup = (RadioGroup) findViewById(R.id.actionFilterGroup);
		actionFilterGroup.setOnCheckedChangeListener(this);

		actionCloseView = (ImageView) findViewById(R.id.actionCloseView);
		actionCloseView.setOnClickListener(this);
		actionRightBtn = (ImageView) findViewById(R.id.actionRightBtn);
		actionRightBtn.setOnClickListener(this);

		// 设置默认大事件
		if (sessionName != null && sessionName.length() >= 2) {
			// Drops the last two characters for the all-tab label: "AB12" becomes "#AB", and a
			// two-character name gives just "#".
			String name = sessionName.substring(0, sessionName.length() - 2);
			RadioButton rbtn = (RadioButton) findViewById(R.id.actionFilter_allTab);
			rbtn.setText("#" + name);
		}

		contentEdit = (EditText) findViewById(R.id.editContent);
		contentEdit.clearFocus();
		contentEdit.addTextChangedListener(new ContentTextWatcher());

		addBtn = (ImageButton) findViewById(R.id.send_msg_bar_Btn_add);
		addBtn.setOnClickListener(this);
		emojiBtn = (ImageButton) findViewById(R.id.send_msg_bar_Btn_emoji);
		emojiBtn.setOnClickListener(this);

		sendBtn = (ImageButton) findViewById(R.id.chatSend);
		sendBtn.setOnClickListener(this);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// The message tab is always added and gets the session id and mode as fragment arguments.
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(FRAGMENT_TAG_CONTENT);
		tabSpec.setIndicator(FRAGMENT_TAG_CONTENT);
		Bundle data = new Bundle();
		data.putString("session_id", sessionId);
		data.putInt("session_mode", getSessionMode());
		mTabHost.addTab(tabSpec, ContentFragment.class, data);

		if (!isInPrivateMode()) {
			// the area id is the last "_"-separated part of the session id
			String[] splitArray = sessionId.split("_");
			Integer pid = null;
			// With "area_7" pid becomes 7 and an explore tab opens with area_id 7; with "area_x"
			// parseInt throws, pid stays null and no explore tab is added.
			if (splitArray != null && splitArray.length != 0) {
				try {
					String pidString = splitArray[splitArray.length - 1];
					pid = Integer.parseInt(pidString);

					tabSpec = mTabHost.newTabSpec(FRAGMENT_TAG_EXPLORE);
					tabSpec.setIndicator(FRAGMENT_TAG_EXPLORE);
					data = new Bundle();
					data.putInt("area_id", pid);
					mTabHost.addTab(tabSpec, ExploreFragment.class, data);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			// Without an area id there is no explore tab to switch to, so its filter button is
			// removed from the layout.
			if (pid == null) {
				actionFilterGroup.findViewById(R.id.actionFilter_tagTab)
						.setVisibility(View.GONE);
			}
		}
	}

	private void initViewsPost() {
		refreshUI();
		ServiceBindHelper.instance(this).register(this);
	}

	/**
	 * Private mode shows the session name as the title, or R.string.no_title when the name is
	 * empty; group mode shows the filter buttons in its place. Returns true in every case.
	 */
	private boolean refreshUI() {
		if (isInPrivateMode()) {
			actionFilterGroup.setVisibility(View.GONE);
			actionTitleView.setVisibility(View.VISIBLE);
			actionTitleView.setText(sessionName);
			if (TextUtils.isEmpty(actionTitleView.getText()))
				actionTitleView.setText(R.string.no_title);
		} else {
			actionTitleView.setVisibility(View.GONE);
			actionFilterGroup.setVisibility(View.VISIBLE);
		}
		contentEdit.setHint(hintString);

		return true;
	}

	private class ContentTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The all and reference filters both show the message tab, with no UID filter or the local
		// user's default UID; the tag filter shows the explore tab.
		switch (checkedId) {
		case R.id.actionFilter_allTab:
			mTabHost.setCurrentTabByTag(FRAGMENT_TAG_CONTENT);
			filterContentByUID(null);
			break;
		case R.id.actionFilter_referenceTab:
			mTabHost.setCurrentTabByTag(FRAGMENT_TAG_CONTENT);
			filterContentByUID(LocalUserUtils.getDefaultUID(this));
			break;
		case R.id.actionFilter_tagTab:
			mTabHost.setCurrentTabByTag(FRAGMENT_TAG_EXPLORE);
			break;
		}
	}

	/**
	 * Does nothing while no fragment carries the content tag.
	 */
	private void filterContentByUID(String uid) {
		ContentFragment f = (ContentFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAGMENT_TAG_CONTENT);
		if (f != null) {
			f.filterContentByUID(uid);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionCloseView:
			finish();
			break;
		case R.id.actionRightBtn:
			// The button is invisible in private mode, so clicks come only in group mode, where
			// the menu exists.
			menu.showMenu();
			break;
		case R.id.chatSend:
			String content = contentEdit.getText().toString();
			// Whitespace-only input is ignored. Otherwise the untrimmed text is sent as type 1;
			// once the service has it, the box is cleared and the list is forced to scroll to the
			// newest message. Text the service could not take stays in the box.
			if (TextUtils.isEmpty(content.trim()))
				return;
			else if (sendChatContent(content, 1)) {
				contentEdit.setText(null);
				updateContentListViewTranscriptMode();
			}
			break;
		case R.id.send_msg_bar_Btn_emoji:
			ToastUtils.makeText(this, R.string.toast_emoji_unsupported).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Forces the message list to always-scroll so the message just sent comes into view.
	 */
	private void updateContentListViewTranscriptMode() {
		ContentFragment f = (ContentFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAGMENT_TAG_CONTENT);
		if (f != null) {
			f.setListViewTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
	}

	/**
	 * Needs mudProxy, which is set only once the service connects; without it nothing is sent.
	 * toid is set only when a target UID is known. A RemoteException is logged and the message is
	 * not resent. Returns whether the service took the message.
	 */
	private boolean sendChatContent(String content, int contentType) {
		if (mudProxy == null)
			return false;
		try {
			MUDSendRequest request = new MUDSendRequest();
			request.setMudid(sessionId);
			if (!TextUtils.isEmpty(targetUID))
				request.setToid(targetUID);
			request.setTypes(contentType);
			request.setContent(content);
			mudProxy.send(request, null);
			return true;
		} catch (RemoteException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			return false;
		}
	}

	@Override
	public void onChatSceneChanged(String[] uids) {
		if (!isInPrivateMode()) {
			if (uids != null && uids.length > 0) {
				targetUID = uids[0];
				ContentValues cv = ProfilesUtils.getProfile(this, targetUID);
				hintString = "输入@"
						+ cv.getAsString("nickname")
						+ "的消息";
			} else {
				targetUID = null;
				hintString = "输入消息";
			}
			refreshUI();
		}
		menu.showContent();
	}

	@Override
	public void onServiceConnected(ServiceBindHelper helper) {
		try {
			IBinder mbinder = helper.findBinderByName(IMud.class);
			mudProxy = IMud.Stub.asInterface(mbinder);
			
			// The greeting is sent here rather than in onCreate because sending needs the service
			// binder. The flag is then dropped from the intent, which a recreated activity keeps,
			// so a reconnect or a rotation does not greet again.
			if (isInPrivateMode() && needToSayHi() && sendChatContent("Hi!", 1)) {
				getIntent().removeExtra(EXTRA_SAY_HI);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ServiceBindHelper helper) {
		// From here on sendChatContent returns false until the service connects again.
		mudProxy = null;
	}

	@Override
	protected void onDestroy() {
		// Marks the session read and destroys loader 0 before super.onDestroy; unregister pairs
		// with the register call in initViewsPost.
		SessionsUtils.markRead(this, sessionId);
		getSupportLoaderManager().destroyLoader(0);
		ServiceBindHelper.instance(this).unregister(this);
		super.onDestroy();
	}
}

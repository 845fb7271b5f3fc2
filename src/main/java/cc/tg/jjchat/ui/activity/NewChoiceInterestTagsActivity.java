/*
 * Lets the user pick interest tags and submit them. Tag ids arrive through the intent extra
 * "arrayList". Once the service callback fires, a tag list is fetched and drawn, and the random
 * button fetches a fresh list through the activity's own RequestListener methods. Checkbox clicks
 * keep choiceTags in step with what is ticked, and choiceTags is drawn ticked ahead of each
 * fetched list. Finishing sends the incoming ids plus the chosen tids in one update and, on
 * success, marks the profile completed in preferences; it also uploads up to two photos saved by
 * NewChoicePhotoActivity.
 */
package cc.tg.jjchat.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.tg.jjchat.R;
import cc.tg.jjchat.manager.DefaultProfileManager;
import cc.tg.jjchat.manager.LocalUser;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.Tag;
import cc.tg.jjchat.model.mud.MUDTagListResp;
import cc.tg.jjchat.model.mud.MUDTagUseUpdRequest;
import cc.tg.jjchat.model.mud.MUDTagUseUpdResp;
import cc.tg.jjchat.model.profile.PutPhotoRequest;
import cc.tg.jjchat.model.profile.PutPhotoResp;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.net.http.UserAPI;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.proxy.MUDProxy;
import cc.tg.jjchat.util.ToastUtils;
import cc.tg.jjchat.util.uil.UIL;

import com.wefika.flowlayout.FlowLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class NewChoiceInterestTagsActivity extends Activity implements
		ServiceBindHelper.Callback, RequestListener<MUDTagListResp>, View.OnClickListener {

	private static final String TAG = "NewChoiceInterestTagsActivity";

	private static String BaseURL = "http://images.example/uploadfile/ioc/ioc.png";

	private Button randomBtn;
	private FlowLayout tagsLayout;

	private MUDProxy mudProxy;

	/**
	 * Latest fetched tag list, drawn unticked after choiceTags; each fetch replaces it whole.
	 */
	private MUDTagListResp tagListResp;

	/**
	 * One dialog is reused for loading and submitting; callbacks call hide rather than dismiss so
	 * that later fetches and submits can show it again.
	 */
	private ProgressDialog dialog;

	private TagViewClickListener tagViewClickListener = new TagViewClickListener();

	private ImageView userHead;

	/**
	 * Tags the user has ticked, in click order; refreshTags draws them first and putTags sends
	 * their tids.
	 */
	private ArrayList<Tag> choiceTags;

	/**
	 * Tag ids handed in by the previous screen; putTags sends them ahead of the chosen tids, but
	 * they are never drawn.
	 */
	private ArrayList<Integer> upPageTags;
	private Button finishBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_acitivty_choice_interest_tags);

		Bundle bd = getIntent().getExtras();
		// getExtras returns null when the starting intent carries no extras, so this screen must
		// be started with the "arrayList" extra.
		upPageTags = bd.getIntegerArrayList("arrayList");

		initView();

		dialog = ProgressDialog.show(this, null, "请稍后，正在获取标签信息……");

		// Tags are first requested in onServiceConnected, not here.
		mudProxy = new MUDProxy(this, this);
		mudProxy.setup();

		choiceTags = new ArrayList<Tag>();

		// Empty placeholder that the first fetched result replaces.
		tagListResp = new MUDTagListResp();

	}

	private void initView() {
		userHead = (ImageView) findViewById(R.id.actionbar_userhead);
		userHead.setOnClickListener(this);
		finishBtn = (Button) findViewById(R.id.actionbar_finishBtn);
		finishBtn.setOnClickListener(this);
		tagsLayout = (FlowLayout) findViewById(R.id.choice_interest_tags_flowlayout);

		randomBtn = (Button) findViewById(R.id.choice_interest_tags_randomBtn);
		randomBtn.setOnClickListener(this);

		UIL.displayPortrait(
				new DefaultProfileManager(this).getDefaultUserProfile()
						.getAvatar(), userHead);
	}

	/**
	 * Rebuilds the whole flow layout: each chosen tag as a ticked checkbox, then each fetched tag
	 * unticked. Every entry gets its title and icon, and the Tag is stored on its checkbox so
	 * TagViewClickListener can read it back.
	 */
	private void refreshTags() {
		tagsLayout.removeAllViews();

		for (int i = 0; i < choiceTags.size(); i++) {
			Tag tag = choiceTags.get(i);

			View rootView = getLayoutInflater().inflate(
					R.layout.new_layout_interest_tags, tagsLayout, false);

			CheckBox tagBtn = (CheckBox) rootView
					.findViewById(R.id.tags_interest_tag);
			tagBtn.setTag(tag);

			TextView title = (TextView) rootView
					.findViewById(R.id.tags_interest_text);
			title.setText(tag.getTitle());

			ImageView imageView = (ImageView) rootView
					.findViewById(R.id.tags_interest_image);
			// Only the trailing "ioc.png" of BaseURL changes, so a tag whose ioc is 7 loads
			// ".../uploadfile/ioc/7.png".
			String url = BaseURL.replace("ioc.png", tag.getIoc() + ".png");
			UIL.displayImage(url, imageView);

			// Chosen tags start ticked, so unticking one removes it from choiceTags.
			tagBtn.setChecked(true);
			tagBtn.setOnClickListener(tagViewClickListener);

			tagsLayout.addView(rootView);
		}

		for (int i = 0; i < tagListResp.getList().size(); i++) {
			Tag tag = tagListResp.getList().get(i);

			View rootView = getLayoutInflater().inflate(
					R.layout.new_layout_interest_tags, tagsLayout, false);

			CheckBox tagBtn = (CheckBox) rootView
					.findViewById(R.id.tags_interest_tag);
			tagBtn.setTag(tag);

			TextView title = (TextView) rootView
					.findViewById(R.id.tags_interest_text);
			title.setText(tag.getTitle());

			ImageView imageView = (ImageView) rootView
					.findViewById(R.id.tags_interest_image);
			String url = BaseURL.replace("ioc.png", tag.getIoc() + ".png");
			UIL.displayImage(url, imageView);

			// Fetched tags start unticked; ticking one adds it to choiceTags, so it is drawn
			// ticked at the top after the next refresh.
			tagBtn.setChecked(false);
			tagBtn.setOnClickListener(tagViewClickListener);

			tagsLayout.addView(rootView);
		}
	}

	/**
	 * Passes the activity itself as listener, so results land in the activity's own onComplete and
	 * onException.
	 */
	private void getNewTags() {
		dialog.show();
		mudProxy.listTag(null, this);
	}

	/**
	 * Builds the id list from upPageTags first, then each chosen tag's tid. For example, incoming
	 * [3, 5] plus chosen tags 8 and 9 gives [3, 5, 8, 9], which is sent in one tagUseUpd call.
	 */
	private void putTags() {
		dialog.setMessage("请稍后，提交中……");
		dialog.show();
		MUDTagUseUpdRequest request = new MUDTagUseUpdRequest();
		List<Integer> tids = new ArrayList<Integer>();
		for (int i = 0; i < upPageTags.size(); i++) {
			tids.add(upPageTags.get(i));
		}
		for (int i = 0; i < choiceTags.size(); i++) {
			tids.add(choiceTags.get(i).getTid());
		}
		request.setTids(tids);
		mudProxy.tagUseUpd(request, new RequestListener<MUDTagUseUpdResp>() {

			@Override
			public void onException(int requestId, String exception) {
				Log.d(TAG, "提交标签数据失败！");
				ToastUtils.show(NewChoiceInterestTagsActivity.this, "提交标签数据失败，请重试！");
				// hide keeps the dialog, so pressing finish again to retry can show it.
				dialog.hide();
			}

			@Override
			public void onComplete(MUDTagUseUpdResp result) {
				Log.d(TAG, "提交标签数据成功！");
				dialog.dismiss();
				// On success the profile is flagged completed on the LocalUser and in the
				// user_register preferences, keyed per user, before the screen closes.
				LocalUser user = LocalUserUtils.getDefaultUser(NewChoiceInterestTagsActivity.this);
				user.setProfileCompleted(true);
				SharedPreferences sp = getSharedPreferences("cc.tg.jjchat.PREFS.user_register",
                    MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// The key is "profile_completed" with the uid appended and no separator, e.g. uid
				// 42 gives "profile_completed42".
				editor.putBoolean(getKey("profile_completed", user.getUid()), user.isProfileCompleted());
				editor.commit();
                finish();
			}
		});
	}

	private static String getKey(String key, String uid) {
		return key + uid;
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 in memory and uploads it with the default uid and
	 * the user's key. The result is only logged, so the user never sees whether the upload worked.
	 */
	private void putPhoto(Bitmap bitmap) {
		LocalUser user = LocalUserUtils.getDefaultUser(this);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		UserAPI api = new UserAPI(this);
		PutPhotoRequest request = new PutPhotoRequest();
		request.setUserid(LocalUserUtils.getDefaultUID(this));
		request.setKey(user.getPKey());
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		request.setPhoto(baos.toByteArray());
		api.putPhoto(request, new RequestListener<PutPhotoResp>() {
			@Override
			public void onException(int requestId, String exception) {
				Log.d(TAG, "提交照片数据失败！");
			}

			@Override
			public void onComplete(PutPhotoResp result) {
				Log.d(TAG, "提交照片数据成功！");
			}
		});
	}

	/**
	 * First fetch, run from this callback. Its listener matches the activity's own onComplete and
	 * onException except for the error text.
	 */
	@Override
	public void onServiceConnected(ServiceBindHelper helper) {
		mudProxy.listTag(null, new RequestListener<MUDTagListResp>() {

			@Override
			public void onComplete(MUDTagListResp result) {
				tagListResp = result;
				refreshTags();
				dialog.hide();
			}

			@Override
			public void onException(int requestId, String exception) {
				Log.d(TAG, "获取标签数据失败！");
				ToastUtils.show(NewChoiceInterestTagsActivity.this, "获取标签数据失败！");
				dialog.hide();
			}
		});
	}

	@Override
	public void onServiceDisconnected(ServiceBindHelper helper) {
		mudProxy = null;
	}

	@Override
	public void onComplete(MUDTagListResp result) {

		tagListResp = result;
		refreshTags();
		dialog.hide();
	}

	@Override
	public void onException(int requestId, String exception) {
		Log.d(TAG, "随叽失败");
		ToastUtils.show(this, "随叽失败，请重试！");

		dialog.hide();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_userhead:
			Intent intent = new Intent();
			intent.setClass(this, NewChoicePhotoActivity.class);
			startActivity(intent);
			break;
		case R.id.actionbar_finishBtn:
			// Finishing needs at least one ticked tag; the incoming upPageTags alone are not
			// enough.
			if (choiceTags.size() == 0) {
				Toast.makeText(this, "请至少选择一个兴趣点", Toast.LENGTH_SHORT).show();
			} else {
				// The photo uploads below are started right after this call, however the tag
				// submission ends.
				putTags();

				// Photo names come from the "Settings" preferences written by
				// NewChoicePhotoActivity's close button; a missing name skips that upload.
				SharedPreferences sharedPreferences = getSharedPreferences(
						"Settings", MODE_PRIVATE);
				String photoOneName = sharedPreferences.getString(
						"photoOneName", null);
				String photoTwoName = sharedPreferences.getString(
						"photoTwoName", null);

				if (photoOneName != null) {
					Bitmap bitmapOne = NewChoicePhotoActivity.getFile(this,
							photoOneName);
					putPhoto(bitmapOne);
				}
				if (photoTwoName != null) {
					Bitmap bitmapTwo = NewChoicePhotoActivity.getFile(this,
							photoTwoName);
					putPhoto(bitmapTwo);
				}

			}
			break;
		case R.id.choice_interest_tags_randomBtn:
			getNewTags();
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps choiceTags in step with checkbox state. A CheckBox toggles before its click listener
	 * runs, so isChecked already holds the new state.
	 */
	private class TagViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			CheckBox tagBtn = (CheckBox) v;
			Tag tag = (Tag) tagBtn.getTag();
			if (tagBtn.isChecked()) {
				choiceTags.add(tag);
			} else {
				// remove drops the first element equal to the Tag stored on the box.
				choiceTags.remove(tag);
			}
		}
	}
}

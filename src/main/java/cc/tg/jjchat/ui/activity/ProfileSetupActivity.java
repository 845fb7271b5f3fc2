/*
 * Lets the user edit a nickname, gender, relationship status and avatar, then submits them to the
 * server. On start it fills the views from the stored default profile and loads the avatar
 * asynchronously behind a progress dialog. A new avatar comes from the camera or the gallery, and
 * is then passed to the system crop activity, which returns a 150x150 bitmap in its result extras.
 * On OK, the bitmap is sent as PNG bytes with the local user's id and key. A response code of 200
 * saves the returned avatar into the local profile and closes the screen, and the back key is
 * refused until then.
 */
package cc.tg.jjchat.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cc.tg.jjchat.R;
import cc.tg.jjchat.manager.DefaultProfileManager;
import cc.tg.jjchat.manager.LocalUser;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.manager.Profile;
import cc.tg.jjchat.manager.ProfileManager;
import cc.tg.jjchat.model.profile.ProfileSubmitRequest;
import cc.tg.jjchat.model.profile.ProfileSubmitResp;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.net.http.UserAPI;
import cc.tg.jjchat.util.ToastUtils;
import cc.tg.jjchat.util.uil.UIL;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 用户信息设置
 */
public class ProfileSetupActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds this activity so the toasts in the anonymous and inner listeners have a Context.
	 */
	private Context context = this;
	private TextView userName;
	private RadioGroup mEmotionalGroup, mGenderGroup;

	private ImageView mPortraitView;
	/**
	 * The avatar to submit. The image loader sets it on start, and the crop result replaces it; it
	 * stays null until one of them succeeds.
	 */
	private Bitmap mPhotoBitmap;
	/**
	 * The load and the submit both use this one field, and each callback dismisses whichever
	 * dialog it currently holds.
	 */
	private ProgressDialog mProgressDialog;

	// 使用照相机拍照获取图片
	private static final int CAMERA_REQUEST_CODE = 1;
	// 使用相册中的图片
	private static final int IMAGE_REQUEST_CODE = 0;
	// 缩放
	private static final int RESIZE_REQUEST_CODE = 2;
	// SD卡中照片的名称
	private static final String IMAGE_FILE_NAME = "head01.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_personal_data_new);

		// Must run before initProfile, which writes into the views found here.
		initView();
		initProfile();
	}

	private void initView() {
		userName = (TextView) findViewById(R.id.userName);
		mEmotionalGroup = (RadioGroup) findViewById(R.id.groupEmotionals);
		mGenderGroup = (RadioGroup) findViewById(R.id.groupGender);
		mPortraitView = (ImageView) findViewById(R.id.imgHead);
		mPortraitView.setOnClickListener(this);
		findViewById(R.id.photoBtn).setOnClickListener(this);
		findViewById(R.id.btnOK).setOnClickListener(this);
	}

	private void initProfile() {
		ProfileManager pm = new DefaultProfileManager(this);
		Profile profile = pm.getDefaultUserProfile();
		userName.setText(profile.getNickname());

		// Sex 1 checks the man button; any other value, including null, checks female.
		if (profile.getSex() != null && profile.getSex() == 1) {
			mGenderGroup.check(R.id.radioButtonMan);
		} else {
			mGenderGroup.check(R.id.radioButtonFemale);
		}

		// Emotional 1 checks the single button; anything else, null included, checks attached.
		if (profile.getEmotional() != null && profile.getEmotional() == 1) {
			mEmotionalGroup.check(R.id.radioButtonSinger);
		} else {
			mEmotionalGroup.check(R.id.radioButtonAttached);
		}

		// Shown before the async load; both the completion and the failure callbacks dismiss it.
		mProgressDialog = ProgressDialog.show(this, null, null);
		UIL.loadPhotoImage(profile.getAvatar(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mProgressDialog.dismiss();
				mPhotoBitmap = loadedImage;
				updatePortrait();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				mProgressDialog.dismiss();
			}
		});
	}

	/**
	 * Wraps the bitmap in a rounded drawable with corner radius 180 and margin 0. A null bitmap
	 * leaves the view unchanged.
	 */
	private void updatePortrait() {
		if (mPhotoBitmap != null) {
			Drawable drawable = new RoundedBitmapDisplayer.RoundedDrawable(mPhotoBitmap, 180, 0);
			mPortraitView.setImageDrawable(drawable);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photoBtn:// 设置头像点击事件
		// The photo button falls through to the head image, so both open the picker dialog.
		case R.id.imgHead:
			choosePic(v);
			break;
		case R.id.btnOK:
			submitProfile();
			break;
		}
	}

	private void choosePic(View v) {
		// Index 0 is the camera and index 1 is the album, matching the cases below.
		String[] items = { "拍照", "相册" };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
				switch (which) {
				case 0:// camera
					// The camera writes its full image to a file at the external storage root, so
					// it needs mounted storage.
					if (isSdcardExisting()) {
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
						intent.putExtra("camerasensortype", 2);
						startActivityForResult(intent, CAMERA_REQUEST_CODE);
					} else {
						Toast.makeText(context, "请插入sd卡", Toast.LENGTH_LONG).show();
					}
					break;
				case 1:// album
					// The picked image comes back as a URI in data.getData().
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, IMAGE_REQUEST_CODE);
					break;
				}
			}
		}).create().show();
	}

	private boolean isSdcardExisting() {
		final String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	private Uri getImageUri() {
		// The camera writes to this file and onActivityResult reads it back, so both paths always
		// agree.
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
	}

	/**
	 * 提交
	 */
	private void submitProfile() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect; these bytes are sent as the avatar.
		// With no photo (none loaded or picked) the avatar is sent empty.
		if (mPhotoBitmap != null)
			mPhotoBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] photo = baos.toByteArray();

		ProfileSubmitRequest profile = new ProfileSubmitRequest();
		LocalUser user = LocalUserUtils.getDefaultUser(this);
		profile.setUserid(user.getUid());
		profile.setNickname(userName.getText().toString());
		profile.setAvatar(photo);

		// Man is sent as 1 and anything else as 2. Singer is sent as 1 and anything else as 5. A
		// stored 5 therefore reloads as attached, because initProfile treats every value except 1
		// that way.
		if (mGenderGroup.getCheckedRadioButtonId() == R.id.radioButtonMan) {
			profile.setSex(1);
		} else {
			profile.setSex(2);
		}

		if (mEmotionalGroup.getCheckedRadioButtonId() == R.id.radioButtonSinger) {
			profile.setEmotional(1);
		} else {
			profile.setEmotional(5);
		}

		profile.setKey(user.getPKey());

		String message = getResources().getString(R.string.prompt_submit_profile);
		// Replaces the field's reference, so the listener dismisses this submit dialog.
		mProgressDialog = ProgressDialog.show(this, null, message);

		@SuppressWarnings("deprecation")
		UserAPI userAPI = new UserAPI(this);
		userAPI.submitProfile(profile, new RequestListenerWrapper());

		try {
			// The byte array was already copied out by toByteArray, so closing the stream does not
			// affect the request.
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private class RequestListenerWrapper implements RequestListener<ProfileSubmitResp> {

		@Override
		public void onComplete(ProfileSubmitResp response) {
			// Comparing from the Integer side sends a null code to the failure branch instead of
			// throwing.
			if (Integer.valueOf(200).equals(response.getCode())) {
				ProfileManager pm = new DefaultProfileManager(ProfileSetupActivity.this);
				Profile profile = pm.getDefaultUserProfile();
				// Only the avatar is copied from the response into the stored profile; the
				// nickname, sex and emotional values are not written back locally.
				profile.setAvatar(response.getData().getAvatar());
				pm.updateDefaultUserProfile(profile);

				ToastUtils.makeText(context, "提交成功..").show();
				mProgressDialog.dismiss();
				// Finishing here is the only way to leave the screen, since onBackPressed does not
				// close it.
				finish();
			} else {
				mProgressDialog.dismiss();
				ToastUtils.makeText(context, "提交失败..").show();
			}
		}

		@Override
		public void onException(int code, String message) {
			ToastUtils.makeText(context, "提交失败..").show();
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and super is called only for RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// A gallery pick and a camera shot both lead to the crop step, whose result
				// arrives as RESIZE_REQUEST_CODE.
				resizeImage(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (isSdcardExisting()) {
					resizeImage(getImageUri());
				} else {
					Toast.makeText(context, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
				break;
			case RESIZE_REQUEST_CODE:
				// Data can be null when the crop returns nothing, so the current photo is kept.
				if (data != null) {
					showResizeImage(data);
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void resizeImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The crop is 1:1 at 150x150.
		intent.putExtra("crop", "true");// 发送裁剪信号
		intent.putExtra("aspectX", 1);// X方向上的比例
		intent.putExtra("aspectY", 1);// Y方向上的比例
		intent.putExtra("outputX", 150);// 裁剪区的宽
		intent.putExtra("outputY", 150);
		// With return-data, the cropped bitmap comes back in the result extras under "data", which
		// showResizeImage reads.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, RESIZE_REQUEST_CODE);// 启动调整

	}

	private void showResizeImage(Intent data) {
		Bundle extras = data.getExtras();
		// With no extras, mPhotoBitmap and the portrait stay as they were.
		if (extras != null) {
			mPhotoBitmap = extras.getParcelable("data");
			updatePortrait();
		}
	}

	@Override
	public void onBackPressed() {
		// Super is not called, so back only shows a prompt and the activity stays open.
		ToastUtils.makeText(this, "请先完善资料..").show();
	}
}

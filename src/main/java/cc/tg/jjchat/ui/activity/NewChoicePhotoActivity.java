/*
 * Lets the user pick up to two photos from the gallery or the camera, each cropped square by the
 * system crop activity. A cropped bitmap goes into one of two slots, chosen in turn by the flag
 * field, and is shown rounded. The close button writes the slot bitmaps as JPEGs into the app's
 * data directory and records their names in the "Settings" preferences. initView reads those names
 * back on the next visit, and NewChoiceInterestTagsActivity reads them to upload the photos.
 */
package cc.tg.jjchat.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.tg.jjchat.R;
import cc.tg.jjchat.manager.DefaultProfileManager;
import cc.tg.jjchat.util.uil.UIL;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NewChoicePhotoActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "NewChoicePhotoActivity";

	private RelativeLayout layoutOne, layoutTwo;

	private ImageView closeBtn, photoOne, photoTwo, photoThree;
	/**
	 * Request codes that tell onActivityResult whether a result came from the gallery, the camera
	 * or the crop step.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESIZE_REQUEST_CODE = 2;

	private Bitmap bitmapOne, bitmapTwo;

	/**
	 * Camera output file on external storage; after capture the crop step reads the picture back
	 * from this same file.
	 */
	private static final String IMAGE_FILE_NAME = "head01.png";
	
	/**
	 * Next slot to fill, 0 for the first and 1 for the second; updatePortrait switches it after
	 * each fill.
	 */
	private int flag ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_choice_photo);

		flag = 0;
		initView();

	}

	private void initView() {
		closeBtn = (ImageView) findViewById(R.id.actionbar_closeBtn);
		closeBtn.setOnClickListener(this);
		photoOne = (ImageView) findViewById(R.id.photo_left);
		photoTwo = (ImageView) findViewById(R.id.photo_center);
		photoThree = (ImageView) findViewById(R.id.photo_right);
		layoutOne = (RelativeLayout) findViewById(R.id.choice_photo_relativelayout_one);
		layoutOne.setOnClickListener(this);
		layoutTwo = (RelativeLayout) findViewById(R.id.choice_photo_relativelayout_two);
		layoutTwo.setOnClickListener(this);

		// photoOne shows the current avatar, while the two selectable slots are shown in photoTwo
		// and photoThree.
		UIL.displayPortrait(
				new DefaultProfileManager(this).getDefaultUserProfile()
						.getAvatar(), photoOne);

		SharedPreferences sharedPreferences = getSharedPreferences("Settings",
				Context.MODE_PRIVATE);
		String photoOneName = sharedPreferences
				.getString("photoOneName", null);
		String photoTwoName = sharedPreferences
				.getString("photoTwoName", null);

		// Restoring through updatePortrait also moves flag. With only the first saved photo, flag
		// ends at 1 and the next crop fills slot two; with both saved, it returns to 0.
		if (photoOneName != null) {
			bitmapOne = getFile(this, photoOneName);
			updatePortrait(bitmapOne, 0);
		}
		if (photoTwoName != null) {
			bitmapTwo = getFile(this, photoTwoName);
			updatePortrait(bitmapTwo, 1);
		}
	}

	/**
	 * Whether external storage is mounted.
	 * */
	private boolean isSdcardExisting() {
		final String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Uri of the file the camera writes its picture to.
	 * */
	private Uri getImageUri() {
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				IMAGE_FILE_NAME));
	}

	/**
	 * Starts the system crop activity for the given image.
	 */
	public void resizeImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY: crop ratio
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY: size of the cropped image
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// return-data asks for the cropped bitmap in the result's "data" extra, which
		// onActivityResult reads under RESIZE_REQUEST_CODE.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESIZE_REQUEST_CODE);

	}

	/**
	 * Places the crop in whichever slot flag currently names.
	 */
	private void showResizeImage(Bitmap bitmap) {
		updatePortrait(bitmap, flag);
	}

	/**
	 * Shows the bitmap in the slot picked by flag and switches to the other slot.
	 */
	private void updatePortrait(Bitmap bitmap, int flag){
		// A null bitmap, such as a saved file that is missing, leaves the views and flag
		// unchanged.
		if (bitmap != null) {
			// Shown as a rounded drawable with radius 180 and no margin.
			Drawable drawable = new RoundedBitmapDisplayer.RoundedDrawable(
					bitmap, 180, 0);
			// The parameter flag picks the slot and hides the field. this.flag is the field, and
			// it is set to the other slot, so successive crops go first, second, then first again,
			// replacing the earlier one.
			if (flag == 0) {
				photoTwo.setImageDrawable(drawable);
				bitmapOne = bitmap;
				this.flag = 1;
			} else {
				photoThree.setImageDrawable(drawable);
				bitmapTwo = bitmap;
				this.flag = 0;
			}
		}
	}

	/**
	 * Close saves only the slots that hold a bitmap, under fixed names, so a new photo overwrites
	 * the old file. An IOException skips recording that name, and the screen still closes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_closeBtn:
			if (bitmapOne != null) {
				try {
					saveFile(bitmapOne, "img_one.jpg");
					SharedPreferences sharedPreferences = getSharedPreferences(
							"Settings", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("photoOneName", "img_one.jpg");
					editor.commit();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bitmapTwo != null) {
				try {
					saveFile(bitmapTwo, "img_two.jpg");
					SharedPreferences sharedPreferences = getSharedPreferences(
							"Settings", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("photoTwoName", "img_two.jpg");
					editor.commit();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			finish();
			break;
		case R.id.choice_photo_relativelayout_one:
			// Gallery pick; onActivityResult sends its content uri on to cropping.
			Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
			galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
			galleryIntent.setType("image/*");
			startActivityForResult(galleryIntent, IMAGE_REQUEST_CODE);
			break;
		case R.id.choice_photo_relativelayout_two:
			// The camera writes to external storage, so it is only started when that storage is
			// mounted.
			if (isSdcardExisting()) {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
				cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				cameraIntent.putExtra("camerasensortype", 2);
				startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
			} else {
				Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, leaving slots and flag as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 如果是直接从相册获取
			case IMAGE_REQUEST_CODE:
				resizeImage(data.getData());
				break;
			// 如果是调用相机拍照时
			case CAMERA_REQUEST_CODE:
				if (isSdcardExisting()) {
					// With EXTRA_OUTPUT set, the camera writes to getImageUri instead of returning
					// the picture, so that uri is cropped.
					resizeImage(getImageUri());
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}
				break;
			// 取得裁剪后的图片
			case RESIZE_REQUEST_CODE:
				// A crop result with no data or no extras fills no slot.
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) { // get the cropped image and show

						Bitmap bitmap = extras.getParcelable("data");
						showResizeImage(bitmap);
					}
				}
				break;
			}

		}

	}

	/**
	 * Saves the bitmap as JPEG in the app's data directory.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// getFile builds the same path (the app's data directory), and the two must match for
		// saved photos to load.
		String path = getApplicationInfo().dataDir;
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(path + "/" + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		// Writes a quality-100 JPEG through the buffer; flush and close finish the file before
		// getFile can decode it.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
	}

	// Loads a bitmap saved by saveFile, or null if the file is missing
	public static Bitmap getFile(Context context, String fileName) {
		// BitmapFactory.decodeFile also returns null when the file exists but cannot be decoded,
		// so callers get null in that case too.
		String path = context.getApplicationInfo().dataDir + "/" + fileName;
		File mfile = new File(path);
		if (mfile.exists()) {
			return BitmapFactory.decodeFile(path);
		}
		return null;
	}

}

/*
 * Exercises the profile-completion screens after a sign-in, against the live test service. The
 * desire-tags screen passes the chosen tag ids under "arrayList" to the interest-tags screen. That
 * screen sends them together with its own choice and uploads the two photos named under
 * "photoOneName" and "photoTwoName" in "Settings", which savePhoto writes as the photo screen
 * would leave them. The helpers play the outside apps: pickFromGallery answers a gallery request,
 * crop answers the system crop request, and MediaScanner stands in for the media provider.
 * MediaScanner's static scanned file links the camera's output Uri to a real file. Results are
 * checked through the IUser binder, with Reply collecting each answer.
 */
package cc.tg.jjchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.tg.jjchat.manager.DefaultLocalUserManager;
import cc.tg.jjchat.manager.DefaultProfileManager;
import cc.tg.jjchat.manager.LocalUser;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.manager.Profile;
import cc.tg.jjchat.model.Album;
import cc.tg.jjchat.model.Tag;
import cc.tg.jjchat.model.profile.AlbumsRequest;
import cc.tg.jjchat.model.profile.AlbumsResp;
import cc.tg.jjchat.model.profile.ProfileRequest;
import cc.tg.jjchat.model.profile.ProfileResp;
import cc.tg.jjchat.oauth.OauthType;
import cc.tg.jjchat.service.interfaces.IUser;
import cc.tg.jjchat.ui.activity.NewChoiceDesireTagsActivity;
import cc.tg.jjchat.ui.activity.NewChoiceInterestTagsActivity;
import cc.tg.jjchat.ui.activity.NewChoicePhotoActivity;
import cc.tg.jjchat.ui.activity.ProfileSetupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** Completing the profile: desire tags, interest tags with photos, the photo picker, profile setup. */
public class ProfileCompletionTest extends AppTest {

    @Test
    public void desireTagsAreFetchedChosenAndHandedOn() throws Exception {
        // The tag screens fetch from the server, so a guest has to be signed in first.
        signInGuest();
        NewChoiceDesireTagsActivity screen =
                Robolectric.buildActivity(NewChoiceDesireTagsActivity.class).setup().get();
        ViewGroup tags = screen.findViewById(R.id.choice_desire_tags_flowlayout);
        waitFor(() -> tags.getChildCount() > 0);
        // The layout holds one child per fetched tag, so a count of 6 means one batch has been
        // drawn.
        assertEquals(6, tags.getChildCount()); // a batch of the seed's desire tags (types 2)

        // With nothing chosen the next button only shows a prompt: no activity is started and the
        // screen stays open.
        screen.findViewById(R.id.actionbar_nextBtn).performClick();
        assertEquals("请至少选择一个意愿标签", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // Child 1 is chosen, and its Tag is read from the view's tag for comparison after the
        // reshuffle.
        tags.getChildAt(1).performClick();
        Tag first = (Tag) tags.getChildAt(1).getTag();
        screen.findViewById(R.id.choice_desire_tags_randomBtn).performClick();
        // the new batch comes after the chosen tag, which stays checked
        waitFor(() -> tags.getChildCount() == 7);
        assertTrue(((CheckBox) tags.getChildAt(0)).isChecked());
        assertEquals(first.getTitle(), ((CheckBox) tags.getChildAt(0)).getText().toString());
        // The new batch can repeat the chosen tag. If child 1 has the same tid as the first
        // choice, child 2 is taken instead, so the second choice is always a different tag.
        int other = first.getTid().equals(((Tag) tags.getChildAt(1).getTag()).getTid()) ? 2 : 1;
        tags.getChildAt(other).performClick(); // another tag of the new batch

        screen.findViewById(R.id.actionbar_nextBtn).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewChoiceInterestTagsActivity.class.getName(), next.getComponent().getClassName());
        // The tids are handed on in the order they were chosen: the first choice, then the tag
        // from the new batch.
        assertEquals(new ArrayList<>(Arrays.asList(first.getTid(), ((Tag) tags.getChildAt(other).getTag()).getTid())),
                next.getIntegerArrayListExtra("arrayList"));
        // The screen finishes once it has started the interest screen, so Back does not return to
        // it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void interestTagsAreSentWithTheDesireTagsAndThePhotosUploaded() throws Exception {
        String uid = signInGuest().getData().getUserid();
        // the two photos as the photo screen leaves them
        savePhoto(image(Color.RED), "img_one.jpg", "photoOneName");
        savePhoto(image(Color.BLUE), "img_two.jpg", "photoTwoName");
        Intent intent = new Intent(app, NewChoiceInterestTagsActivity.class)
                .putIntegerArrayListExtra("arrayList", new ArrayList<>(Arrays.asList(22, 23)));
        NewChoiceInterestTagsActivity screen =
                Robolectric.buildActivity(NewChoiceInterestTagsActivity.class, intent).setup().get();
        ViewGroup tags = screen.findViewById(R.id.choice_interest_tags_flowlayout);
        waitFor(() -> tags.getChildCount() > 0);
        assertEquals(6, tags.getChildCount()); // a batch of the seed's interest tags (types 1)

        // With no interest chosen, finishing is refused with a prompt and the screen stays open.
        screen.findViewById(R.id.actionbar_finishBtn).performClick();
        assertEquals("请至少选择一个兴趣点", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // The clickable part of each interest child is its inner tags_interest_tag view, not the
        // child itself.
        View interest = tags.getChildAt(0).findViewById(R.id.tags_interest_tag);
        interest.performClick();
        screen.findViewById(R.id.actionbar_finishBtn).performClick();
        // The screen finishes only after the submission; by then the local profile is marked
        // completed.
        waitFor(screen::isFinishing);
        assertTrue(LocalUserUtils.isDefaultUserProfileCompleted(app));

        IUser user = IUser.Stub.asInterface(binder(IUser.class));
        ProfileRequest who = new ProfileRequest();
        who.setUserid(uid);
        Reply profile = new Reply();
        user.showProfile(who, profile);
        // A TreeSet ignores the order in which the server lists the tags, and any duplicates, so
        // the check compares only which tids were stored.
        TreeSet<Integer> tids = new TreeSet<>();
        for (Tag tag : profile.await(ProfileResp.class).getData().getMudtags()) {
            tids.add(tag.getTid());
        }
        assertEquals(new TreeSet<>(Arrays.asList(((Tag) interest.getTag()).getTid(), 22, 23)), tids);
        // The photo uploads can still be running when the screen finishes, so the test waits until
        // the server lists both albums.
        waitFor(() -> albums(user, uid).size() == 2);
    }

    @Test
    public void galleryPickAndCameraShotAreCroppedAndSaved() throws Exception {
        signInGuest();
        // The photo screen checks the storage state before it opens the camera, so mounted storage
        // is set here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MediaScanner is registered under the media store authority, so the screen's scan request
        // and the resulting content Uri both go to this class.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        NewChoicePhotoActivity screen = Robolectric.buildActivity(NewChoicePhotoActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        screen.findViewById(R.id.choice_photo_relativelayout_one).performClick();
        // Slot one is filled from the gallery, which also runs the crop.
        pickFromGallery(shadow, Color.RED);

        screen.findViewById(R.id.choice_photo_relativelayout_two).performClick();
        // Slot two starts the camera with an output Uri; the picture has to be written there
        // before the result is delivered.
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri is tied to a stream onto the file MediaScanner recorded, so what is
        // written below ends up in that file and can be read back when cropping.
        shadowOf(app.getContentResolver()).registerOutputStream(output, new FileOutputStream(MediaScanner.scanned));
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            image(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera answers with no data intent, as the picture is already at the output Uri.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        crop(shadow);

        screen.findViewById(R.id.actionbar_closeBtn).performClick();
        // Closing the screen saves both photos and names them under "photoOneName" and
        // "photoTwoName" in "Settings".
        assertTrue(screen.isFinishing());
        Bitmap one = NewChoicePhotoActivity.getFile(app, app.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                .getString("photoOneName", null));
        Bitmap two = NewChoicePhotoActivity.getFile(app, app.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                .getString("photoTwoName", null));
        // The crop answered 150 x 150, so the saved photos keep that size rather than the 300 x
        // 200 source.
        assertEquals(150, one.getWidth());
        assertEquals(150, two.getHeight());
        // The centre pixel is checked against ranges rather than exact values, so small colour
        // shifts from saving still pass; red must dominate in slot one and blue in slot two.
        assertTrue(Color.red(one.getPixel(75, 75)) > 200 && Color.blue(one.getPixel(75, 75)) < 50);
        assertTrue(Color.blue(two.getPixel(75, 75)) > 200 && Color.red(two.getPixel(75, 75)) < 50);
    }

    @Test
    public void profileSetupSubmitsNicknameSexAndAvatar() throws Exception {
        String uid = signInGuest().getData().getUserid();
        // The screen is built from an explicit intent without extras.
        ProfileSetupActivity screen = Robolectric.buildActivity(ProfileSetupActivity.class,
                new Intent(app, ProfileSetupActivity.class)).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        screen.findViewById(R.id.photoBtn).performClick();
        // Item 1 of the photo dialog opens the gallery, which pickFromGallery then answers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
        pickFromGallery(shadow, Color.GREEN);
        ((TextView) screen.findViewById(R.id.userName)).setText("Ann");
        ((RadioGroup) screen.findViewById(R.id.groupGender)).check(R.id.radioButtonMan);

        screen.findViewById(R.id.btnOK).performClick();
        waitFor(screen::isFinishing);
        // The success toast and the completed flag are set only after the submission has been
        // accepted.
        assertEquals("提交成功..", ShadowToast.getTextOfLatestToast());
        assertTrue(LocalUserUtils.isDefaultUserProfileCompleted(app));
        String avatar = new DefaultProfileManager(app).getDefaultUserProfile().getAvatar();
        // The stored avatar has to be an upload URL on the test server, so the picked photo was
        // uploaded and not just kept on the device.
        assertTrue(avatar, avatar.startsWith("http://localhost:3080/uploadfile/"));

        ProfileRequest who = new ProfileRequest();
        who.setUserid(uid);
        Reply reply = new Reply();
        IUser.Stub.asInterface(binder(IUser.class)).showProfile(who, reply);
        ProfileResp.Data profile = reply.await(ProfileResp.class).getData();
        assertEquals("Ann", profile.getNickname());
        assertEquals(Integer.valueOf(1), profile.getSex());
        // The server's profile has to hold the same avatar URL that the device stored.
        assertEquals(avatar, profile.getAvatar());
    }

    @Test
    public void profileSetupWithoutAPhotoKeepsTheAvatar() throws Exception {
        String uid = signInGuest().getData().getUserid();
        Profile mine = new DefaultProfileManager(app).getDefaultUserProfile();
        String avatar = mine.getAvatar();
        // The broken avatar is stored locally before the screen starts, so the screen opens with a
        // picture that cannot be loaded.
        mine.setAvatar(avatar + ".gone"); // a picture the server no longer has: the load fails
        new DefaultProfileManager(app).updateDefaultUserProfile(mine);
        ProfileSetupActivity screen = Robolectric.buildActivity(ProfileSetupActivity.class,
                new Intent(app, ProfileSetupActivity.class)).setup().get();
        ((TextView) screen.findViewById(R.id.userName)).setText("Bo");

        // No photo is picked, so the submission carries only the new nickname.
        screen.findViewById(R.id.btnOK).performClick();
        waitFor(screen::isFinishing);
        assertEquals("提交成功..", ShadowToast.getTextOfLatestToast());
        // After submitting, the device again holds the original avatar, not the broken one set
        // above.
        assertEquals(avatar, new DefaultProfileManager(app).getDefaultUserProfile().getAvatar());
        ProfileRequest who = new ProfileRequest();
        who.setUserid(uid);
        Reply reply = new Reply();
        IUser.Stub.asInterface(binder(IUser.class)).showProfile(who, reply);
        assertEquals("Bo", reply.await(ProfileResp.class).getData().getNickname());
    }

    @Test
    public void profileSetupRefusedOrWithoutCardLeavesTheProfileIncomplete() throws Exception {
        // A default user with a uid the server does not know is registered, so the server refuses
        // the submission.
        LocalUser stranger = new LocalUser(); // a user the server does not know
        stranger.setUid("404404");
        stranger.setOpenId("nobody");
        stranger.setType(OauthType.TGJiji);
        stranger.setDefault(true);
        new DefaultLocalUserManager(app).register(stranger);
        Profile mine = new Profile();
        mine.setNickname("Stranger");
        // The local profile gets a nickname, so the refusal comes from the server rather than from
        // a check on the screen.
        new DefaultProfileManager(app).updateDefaultUserProfile(mine);
        ProfileSetupActivity screen = Robolectric.buildActivity(ProfileSetupActivity.class,
                new Intent(app, ProfileSetupActivity.class)).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        screen.findViewById(R.id.imgHead).performClick();
        // Storage was never mounted in this test, so choosing the camera shows the insert-card
        // prompt and starts nothing.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照, with no card
        assertEquals("请插入sd卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        screen.findViewById(R.id.photoBtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
        // The gallery path still works without storage, so a picked and cropped photo is ready
        // when the user submits.
        pickFromGallery(shadow, Color.GREEN);
        screen.findViewById(R.id.btnOK).performClick();
        // A refusal keeps the screen open and leaves the profile incomplete; the stored avatar is
        // still the one the stranger profile started with.
        waitFor(() -> "提交失败..".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(LocalUserUtils.isDefaultUserProfileCompleted(app));
        assertEquals("", new DefaultProfileManager(app).getDefaultUserProfile().getAvatar());
    }

    /** Answers the gallery pick the screen started with a small picture, then its crop. */
    private void pickFromGallery(ShadowActivity shadow, int color) throws Exception {
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The picture is written to the cache directory and handed over as a file Uri, as a
        // gallery app might return it.
        File picked = new File(app.getCacheDir(), "picked.png");
        write(image(color), picked);
        // Delivering the result leads the screen to start the crop, which is answered straight
        // after.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(shadow);
    }

    /** Plays the system's crop screen: reads the picture it is given, answers 150 x 150 in "data". */
    private void crop(ShadowActivity shadow) throws Exception {
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // Only the system crop action is accepted; any other request fails the test here.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap source;
        // The picture is read through the content resolver, so file Uris from the gallery and the
        // content Uri from the camera both open.
        try (InputStream in = app.getContentResolver().openInputStream(crop.getData())) {
            source = BitmapFactory.decodeStream(in);
        }
        // The size comes from the screen's own outputX and outputY extras; if they are missing,
        // the default 0 makes createScaledBitmap throw, so a crop request without a size fails
        // here.
        Bitmap cropped = Bitmap.createScaledBitmap(source, crop.getIntExtra("outputX", 0),
                crop.getIntExtra("outputY", 0), true);
        // The cropped bitmap goes back in the "data" extra, where the screen reads the result.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    /**
     * Plays the device's media provider, which the system asks to scan the camera's file:// output
     * (the app targets an SDK below 30): the file gets a content Uri, which opens onto the file.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Set by call and read by the test, this static field connects the provider to the stream
         * registered for the camera output.
         */
        static File scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call records its argument as the scanned file and answers with the same
            // content Uri, so only one scanned file is tracked at a time.
            scanned = new File(arg); // "scan_file" with the file's path
            Bundle out = new Bundle();
            // The fixed content Uri under EXTRA_STREAM is what the caller gets back as the file's
            // new address.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; it keeps no state to create.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            // No queries are answered; null means no rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a PNG image, whatever it points to.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates are accepted and change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static Bitmap image(int color) {
        // A 300 x 200 picture filled with one colour: after any crop or scaling, the centre pixel
        // still has that colour.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void write(Bitmap bitmap, File file) throws Exception {
        // The parent directory is created first, so writing into a new cache path does not fail.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Leaves a photo where NewChoicePhotoActivity saves it on closing, and names it in "Settings". */
    private void savePhoto(Bitmap bitmap, String name, String key) throws Exception {
        // The JPEG goes into the app's data directory under the given name.
        try (OutputStream out = new FileOutputStream(new File(app.getApplicationInfo().dataDir, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // commit writes the preference before returning, so a screen built right after can read
        // the name.
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString(key, name).commit();
    }

    private List<Album> albums(IUser user, String uid) throws Exception {
        AlbumsRequest request = new AlbumsRequest();
        request.setUserid(uid);
        Reply reply = new Reply();
        user.showAlbums(request, reply);
        // The album list comes from the reply's data; its size is the number of photos the server
        // holds for the uid.
        return reply.await(AlbumsResp.class).getData();
    }
}

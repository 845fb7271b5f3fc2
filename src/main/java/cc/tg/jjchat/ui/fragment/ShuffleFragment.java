/*
 * Runs a random match: a roll asks a random service for candidates, picks one, caches that user's
 * profile, creates a private chat room with them, loads their avatar, and after a fixed delay
 * stops the animation on that avatar. The steps are a chain of callbacks (ShuffleListener, then
 * MUDCreateListener, then MysteryAvatarLoadingListener) that all check the same ShuffleListener's
 * cancelled flag, so once stopRoll cancels it, every later reply of that roll does nothing. The
 * mask and shuffle button start or stop rolls; after a hit, the mask opens the chat and the follow
 * checkbox becomes usable. Service proxies come and go through ServiceBindHelper callbacks.
 */
package cc.tg.jjchat.ui.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.EntityWrapper;
import cc.tg.jjchat.model.User;
import cc.tg.jjchat.model.chat.FateRandomResp;
import cc.tg.jjchat.model.friendship.FollowRequest;
import cc.tg.jjchat.model.friendship.FollowResp;
import cc.tg.jjchat.model.friendship.UnfollowRequest;
import cc.tg.jjchat.model.friendship.UnfollowResp;
import cc.tg.jjchat.model.mud.MUDCreateRequest;
import cc.tg.jjchat.model.mud.MUDResp;
import cc.tg.jjchat.provider.FriendshipsUtils;
import cc.tg.jjchat.provider.ProfilesUtils;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.provider.SessionsUtils;
import cc.tg.jjchat.service.RequestListenerAdapter;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.interfaces.IFriendships;
import cc.tg.jjchat.service.interfaces.IMud;
import cc.tg.jjchat.service.interfaces.IRandom;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.ui.activity.BaseHandler;
import cc.tg.jjchat.ui.activity.ChatActivity;
import cc.tg.jjchat.ui.widget.ShuffleView;
import cc.tg.jjchat.util.ToastUtils;
import cc.tg.jjchat.util.uil.ImageLoadingListenerEx;
import cc.tg.jjchat.util.uil.UIL;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class ShuffleFragment extends BaseFragment implements View.OnClickListener,
        ServiceBindHelper.Callback {

    private static final String TAG = "Jiji/RouletteFragment";

    /**
     * Time in milliseconds between the matched avatar finishing loading and the roll stopping on
     * it.
     */
    private static final long MATCHED_DELAY_DURATION = 2000;
    private static final int MSG_MATCHED = 0x100;

    private ImageView mMaskView;
    private ShuffleView mShuffleView;
    private CheckBox mFollowButton;
    private ImageView mShuffleButton;

    private IRandom mRandomProxy;
    private IFriendships mFriendshipsProxy;
    private IMud mMudProxy;

    private FollowListener mFollowListener;
    private UnfollowListener mUnfollowListener;
    private ShuffleListener mShuffleListener;

    private Drawable mMysteryAvatar;
    private User mMysteryUser;
    private MUDResp mLastMUDResp;
    private ArrayList<Drawable> mShuffleDrawables;

    /**
     * A delayed MSG_MATCHED ends a roll on a hit and plays a sound; stopRoll removes any pending
     * one, so a cancelled roll cannot still land later.
     */
    private Handler mHandler = new BaseHandler<ShuffleFragment>(this) {

        // At most one player is held at a time; it is released before a new sound and when
        // playback completes.
        private MediaPlayer mPlayer;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_MATCHED:
                stopRoll(true);
                playMatchedRingtone();
                break;

            default:
                break;
            }
        }

        private void playMatchedRingtone() {
            // Releasing first stops a sound that is still playing from an earlier match before a
            // new player is created.
            releasePlayerIfNeeded();
            mPlayer = MediaPlayer.create(ShuffleFragment.this.getActivity(), R.raw.matched);
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releasePlayerIfNeeded();
                }
            });
        }

        private void releasePlayerIfNeeded() {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        }
    };

    public ShuffleFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, before any view, so onCreateView can hand the same
        // list to each new ShuffleView.
        mShuffleDrawables = buildShuffleDrawables();
        // Registering leads to onServiceConnected, which fills the proxies; the matching
        // unregister is in onDestroy.
        ServiceBindHelper.instance(getActivity()).register(this);
    }

    private ArrayList<Drawable> buildShuffleDrawables() {
        // Loads shuffle_1.png through shuffle_6.png from the assets; a file that fails to open is
        // logged and skipped, so the list can hold fewer than six drawables.
        final int N = 6;

        ArrayList<Drawable> list = new ArrayList<Drawable>();
        Resources res = getResources();
        for (int i = 1; i <= N; i++) {
            InputStream is = null;
            try {
                is = res.getAssets().open(String.format("shuffle/shuffle_%d.png", i));
                list.add(new BitmapDrawable(res, is));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not the drawable was built from it.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void onServiceConnected(ServiceBindHelper helper) {
        try {
            // A RemoteException part way through leaves the proxies not yet reached at their
            // previous values.
            IBinder rbinder = helper.findBinderByName(IRandom.class);
            mRandomProxy = IRandom.Stub.asInterface(rbinder);
            IBinder fbinder = helper.findBinderByName(IFriendships.class);
            mFriendshipsProxy = IFriendships.Stub.asInterface(fbinder);
            IBinder mbinder = helper.findBinderByName(IMud.class);
            mMudProxy = IMud.Stub.asInterface(mbinder);
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shuffle, container, false);

        mShuffleView = (ShuffleView) rootView.findViewById(R.id.shuffleView);
        mShuffleView.setDrawableData(mShuffleDrawables);
        mFollowButton = (CheckBox) rootView.findViewById(R.id.followButton);
        mFollowButton.setOnClickListener(this);
        mShuffleButton = (ImageView) rootView.findViewById(R.id.shuffleButton);
        mShuffleButton.setOnClickListener(this);
        mMaskView = (ImageView) rootView.findViewById(R.id.mask);
        mMaskView.setOnClickListener(this);

        return rootView;
    }

    /**
     * Each listener is created once and reused for later requests in the same direction;
     * onUserChanged cancels and clears them, so the first request after a user switch gets a fresh
     * one.
     */
    private void ensureFriendshipsListener(boolean follow) {
        if (follow) {
            if (mFollowListener == null) {
                mFollowListener = new FollowListener();
            }
        } else {
            if (mUnfollowListener == null) {
                mUnfollowListener = new UnfollowListener();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mask:
            // On the mask, a running roll is stopped without a hit, a shown hit opens the chat,
            // and otherwise a new roll starts.
            if (mShuffleView.isRolling()) {
                stopRoll(false);
            } else if (mShuffleView.isHit()) {
                doChat();
            } else {
                startRoll();
            }
            break;

        case R.id.shuffleButton:
            if (mShuffleView.isRolling()) {
                stopRoll(false);
            } else {
                startRoll();
            }
            break;

        case R.id.followButton:
            // The checkbox has already toggled when the click arrives, so isChecked is the
            // requested new state; it is only enabled after a hit.
            if (mFollowButton.isEnabled()) {
                updateFriendship(mFollowButton.isChecked());
            }
            break;

        default:
            break;
        }
    }

    private void updateFriendship(boolean follow) {
        ensureFriendshipsListener(follow);

        try {
            // Following is skipped when LocalUserUtils.startActivityIfNeeded returns true;
            // unfollowing sends its request without that check.
            if (follow) {
                if (!LocalUserUtils.startActivityIfNeeded(getActivity())) {
                    FollowRequest request = new FollowRequest();
                    request.setUserid(mMysteryUser.getUserid());
                    mFriendshipsProxy.create(request, mFollowListener);
                }
            } else {
                UnfollowRequest request = new UnfollowRequest();
                request.setUserid(mMysteryUser.getUserid());
                mFriendshipsProxy.destroy(request, mUnfollowListener);
            }
        } catch (RemoteException e) {
            // A failed service call puts the checkbox back to its state before the click.
            mFollowButton.setChecked(!follow);
            ToastUtils.makeText(getActivity(), e.getMessage()).show();
        }
    }

    /**
     * Reads mLastMUDResp and mMysteryUser from the current roll; it is only reached when
     * ShuffleView reports a hit.
     */
    private void doChat() {
        if (!LocalUserUtils.startActivityIfNeeded(getActivity())) {
            // The private session is stored locally under the room id from the room-creation reply
            // before the chat screen opens.
            SessionsUtils.addPrivateSession(getActivity(),
                    mLastMUDResp.getMudid(),
                    mMysteryUser.getUserid(),
                    mMysteryUser.getNickname(),
                    mMysteryUser.getAvatar(),
                    mLastMUDResp.getRows());

            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra(ChatActivity.EXTRA_SESSION_MODE, Sessions.Directory.MODE_PRIVATE);
            intent.putExtra(ChatActivity.EXTRA_SESSION_ID, mLastMUDResp.getMudid());
            intent.putExtra(ChatActivity.EXTRA_SESSION_NAME, mMysteryUser.getNickname());
            intent.putExtra(ChatActivity.EXTRA_FIRST_UID, mMysteryUser.getUserid());
            intent.putExtra(ChatActivity.EXTRA_FIRST_AVATAR, mMysteryUser.getAvatar());
            intent.putExtra(ChatActivity.EXTRA_SAY_HI, true);

            startActivity(intent);
        }
    }

    private void startRoll() {
        // Before the service connects, or while it is away, there is nothing to roll with.
        if (mRandomProxy == null) {
            return;
        }
        try {
            // A new listener per roll gives this roll its own cancelled flag, which every later
            // callback in the chain checks.
            mShuffleListener = new ShuffleListener();
            mRandomProxy.fate(mShuffleListener);

            // The follow checkbox is disabled and cleared while rolling because mMysteryUser is
            // about to be replaced.
            mFollowButton.setEnabled(false);
            mFollowButton.setChecked(false);

            mShuffleView.startRoll();

            mMaskView.setVisibility(View.GONE);
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            // On failure the screen goes back to the idle, not-hit state.
            stopRoll(false);
        }
    }

    private void stopRoll(boolean hit) {
        // The pending match is removed and the listener cancelled first, so neither a queued
        // MSG_MATCHED nor a late service reply can end the roll after it has been stopped.
        mHandler.removeMessages(MSG_MATCHED);
        if (mShuffleListener != null) {
            mShuffleListener.cancel();
            mShuffleListener = null;
        }

        mShuffleView.stopRoll(hit);
        mShuffleView.invalidate();

        // Follow stays usable only after a hit, when mMysteryUser belongs to the shown avatar.
        mFollowButton.setEnabled(hit);
        mFollowButton.setChecked(false);

        mMaskView.setVisibility(View.VISIBLE);
        // A hit shows the greeting image over the mask background; a miss shows the start image
        // over a translucent background.
        if (hit) {
            mMaskView.setBackgroundResource(R.drawable.shuffle_mask);
            mMaskView.setImageResource(R.drawable.shuffle_hi);
        } else {
            mMaskView.setImageResource(R.drawable.shuffle_start);
            mMaskView.setBackgroundResource(R.color.translucent_light);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume sets the screen back to the idle, not-hit mask.
        stopRoll(false);
    }

    @Override
    public void onPause() {
        // Only a running roll is stopped here; a finished roll's screen is left as it is.
        if (mShuffleView.isRolling()) {
            stopRoll(false);
        }
        super.onPause();
    }

    @Override
    protected boolean needRegisterUserSwitchReceiver() {
        return true;
    }

    @Override
    protected void onUserChanged() {
        super.onUserChanged();
        // Cancelling stops pending follow or unfollow replies meant for the previous user from
        // writing friendships for the new one.
        if (mFollowListener != null) {
            mFollowListener.cancel();
            mFollowListener = null;
        }

        if (mUnfollowListener != null) {
            mUnfollowListener.cancel();
            mUnfollowListener = null;
        }
    }

    @Override
    public void onServiceDisconnected(ServiceBindHelper helper) {
        // startRoll checks mRandomProxy for null, so rolls stop starting while the service is
        // away.
        mRandomProxy = null;
        mFriendshipsProxy = null;
        mMudProxy = null;
    }

    @Override
    public void onDestroy() {
        ServiceBindHelper.instance(getActivity()).unregister(this);
        super.onDestroy();
    }

    private class FollowListener extends RequestListenerAdapter {

        @Override
        public void onComplete(Bundle data) throws RemoteException {
            if (!isCancelled()) {
                FollowResp resp = new EntityWrapper(data).toEntity(FollowResp.class);
                // Only a reply code of 200 stores the friendship locally.
                if (Integer.valueOf(200).equals(resp.getCode())) {
                    update();
                }
            }
        }

        @Override
        public void onException(int errorCode, String description) throws RemoteException {
            if (!isCancelled()) {
                // Error code 201 is handled the same as a successful follow; any other error
                // unchecks the box.
                if (errorCode == 201) {
                    update();
                } else {
                    mFollowButton.setChecked(false);
                }
            }
        }

        private void update() {
            String userId = mMysteryUser.getUserid();
            String alias = mMysteryUser.getNickname();
            String avatar = mMysteryUser.getAvatar();
            int priority = 0;
            FriendshipsUtils.create(getActivity(), userId, alias, avatar, priority);
        }

    }

    /**
     * Mirrors FollowListener: success removes the local friendship, and any error re-checks the
     * box.
     */
    private class UnfollowListener extends RequestListenerAdapter {

        @Override
        public void onComplete(Bundle data) throws RemoteException {
            if (!isCancelled()) {
                UnfollowResp resp = new EntityWrapper(data).toEntity(UnfollowResp.class);
                if (Integer.valueOf(200).equals(resp.getCode())) {
                    FriendshipsUtils.destroy(getActivity(), mMysteryUser.getUserid(), 0);
                }
            }
        }

        @Override
        public void onException(int errorCode, String description) throws RemoteException {
            if (!isCancelled()) {
                mFollowButton.setChecked(true);
            }
        }

    }

    private class ShuffleListener extends RequestListenerAdapter {

        @Override
        public void onComplete(Bundle data) throws RemoteException {
            if (!isCancelled()) {
                FateRandomResp resp = new EntityWrapper(data).toEntity(FateRandomResp.class);
                if (resp.getList() != null && !resp.getList().isEmpty()) {
                    // Seeded with the current time; Math.abs(nextInt()) % size picks the index,
                    // for example 5 candidates and nextInt() of -7 give 7 % 5 = 2.
                    Random rng = new Random(System.currentTimeMillis());
                    int index = Math.abs(rng.nextInt()) % resp.getList().size();
                    mMysteryUser = resp.getList().get(index);

                    // The chosen user's profile is saved locally before the room is created.
                    ContentValues values = new ContentValues();
                    values.put("uid", mMysteryUser.getUserid());
                    values.put("nickname", mMysteryUser.getNickname());
                    values.put("avatar", mMysteryUser.getAvatar());
                    values.put("signature", mMysteryUser.getSign());
                    ProfilesUtils.insertOrUpdateProfile(getActivity(), values);

                    try {
                        MUDCreateRequest request = new MUDCreateRequest();
                        request.setUserid(mMysteryUser.getUserid());
                        request.setTypes(0);
                        // MUDCreateListener gets this ShuffleListener so it can share its
                        // cancelled flag.
                        mMudProxy.create(request, new MUDCreateListener(this));
                    } catch (RemoteException e) {
                        stopRoll(false);
                    }
                } else {
                    // An empty or missing candidate list ends the roll without a hit.
                    stopRoll(false);
                }
            }
        }

        @Override
        public void onException(int errorCode, String description) throws RemoteException {
            if (!isCancelled()) {
                stopRoll(false);
            }
        }

    }

    /**
     * A plain stub rather than a RequestListenerAdapter, so it asks the shared adapter whether the
     * roll was cancelled.
     */
    private class MUDCreateListener extends IRequestListener.Stub {

        private final RequestListenerAdapter mAdapter;

        MUDCreateListener(RequestListenerAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onComplete(Bundle data) throws RemoteException {
            // Stored only for the roll still running, so a cancelled roll's late reply cannot
            // overwrite the room of a newer one. doChat only reads it after the view reports a hit.
            if (!mAdapter.isCancelled()) {
                mLastMUDResp = new EntityWrapper(data).toEntity(MUDResp.class);
                ImageLoadingListener listener = new MysteryAvatarLoadingListener(mAdapter);
                // The avatar load carries the same adapter, so the last step of the chain also
                // stops once the roll is cancelled.
                UIL.loadPortraitImage(mMysteryUser.getAvatar(), listener);
            }
        }

        @Override
        public void onException(int errorCode, String description) throws RemoteException {
            if (!mAdapter.isCancelled()) {
                stopRoll(false);
            }
        }
    }

    /**
     * Final step of a roll: a loaded avatar becomes the hit image, and a failed load ends the roll
     * without a hit.
     */
    private class MysteryAvatarLoadingListener extends ImageLoadingListenerEx {

        private final RequestListenerAdapter mAdapter;

        MysteryAvatarLoadingListener(RequestListenerAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onLoadingCompleteX(String imageUri, View view, Drawable loadedImage) {
            if (!mAdapter.isCancelled()) {
                mMysteryAvatar = loadedImage;
                mShuffleView.setHitDrawable(mMysteryAvatar);
                // The match is announced through the handler after the fixed delay, so stopRoll
                // can still remove it before it fires.
                mHandler.sendEmptyMessageDelayed(MSG_MATCHED, MATCHED_DELAY_DURATION);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (!mAdapter.isCancelled()) {
                stopRoll(false);
            }
        }
    }
}

/*
 * Hosts the main screen: a single-page content pager under a bottom panel that slides up over it,
 * holding a two-page pager of sessions and follows. The panel's slide callbacks resize and swap
 * the header above the panel pager, and store the slide offset that getPadding turns into a
 * padding value. The panel's radio tabs and its pager keep each other in step in both directions.
 * The avatar on the left button is loaded at creation and reloaded whenever a user or profile
 * change broadcast arrives, from registration in onCreate until onDestroy unregisters it.
 */
package cc.tg.jjchat.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cc.tg.jjchat.R;
import cc.tg.jjchat.manager.DefaultProfileManager;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.manager.Profile;
import cc.tg.jjchat.manager.ProfileManager;
import cc.tg.jjchat.service.proxy.UserProxy;
import cc.tg.jjchat.ui.fragment.FollowsFragment;
import cc.tg.jjchat.ui.fragment.NewMainFragment;
import cc.tg.jjchat.ui.fragment.SessionsFragment;
import cc.tg.jjchat.ui.widget.DragAdapterView;
import cc.tg.jjchat.ui.widget.SimpleFragmentPagerAdapterBuilder;
import cc.tg.jjchat.util.uil.UIL;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class MainActivity extends BaseActivity implements View.OnClickListener, PaddingAdapter {
    private ViewPager mContentPager, mPanelPager;
    private SlidingUpPanelLayout mSlidingLayout;
    private DragAdapterView mDragAdapterView;
    private ImageView mLeftActionButton, mCloseActionButton, mDragButton;
    private View mPanelActionLayout, mPanelUpActionLayout;
    private SparseArray<Fragment> mPanelFragmentHolder;
    private View mContentContainer;
    private RadioGroup mPanelRadioGroup;

    /**
     * Index 0 holds the collapsed header height (the drag button's height), and index 1 holds the
     * expanded height (the action layout's height). Both are measured once, after the first
     * layout.
     */
    private int[] mPanelUpActionHeightRange = new int[2];
    /**
     * The last offset reported by onPanelSlide, from 0 when collapsed to 1 when fully expanded;
     * getPadding reads it.
     */
    private float mSlideOffset;

    UserProxy mUserProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupViews();
        updateMyAvatarIfExisted();

        IntentFilter filter = new IntentFilter();
        filter.addAction("cc.tg.jjchat.action.USER_CHANGED");
        filter.addAction("cc.tg.jjchat.action.MYPROFILE_CHANGED");
        // The receiver stays registered for the whole lifetime of the activity and is unregistered
        // in onDestroy.
        registerReceiver(mReceiver, filter);
    }

    /**
     * Wires views in an order the callbacks rely on: the posted runnable and the listeners read
     * fields assigned later in this method, which works because they only run after onCreate has
     * finished.
     */
    @SuppressWarnings("deprecation")
    private void setupViews() {
        mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.slidingLayout);
        mSlidingLayout.setPanelSlideListener(new BottomPanelSlideListener());
        mDragAdapterView = (DragAdapterView) findViewById(R.id.dragAdapterView);
        mDragAdapterView.updatePanelSlideState(mSlidingLayout);

        mLeftActionButton = (ImageView) findViewById(R.id.leftActionButton);
        mLeftActionButton.setOnClickListener(this);

        mPanelUpActionLayout = findViewById(R.id.panelUpActionLayout);
        // Runs after layout so the real heights are known. It then hides the full action layout,
        // leaving the drag button as the header of the collapsed panel.
        mPanelUpActionLayout.post(new Runnable() {

            @Override
            public void run() {
                mPanelUpActionHeightRange[0] = mDragButton.getHeight();
                mPanelUpActionHeightRange[1] = mPanelActionLayout.getHeight();
                mPanelActionLayout.setVisibility(View.GONE);
            }
        });
        mDragButton = (ImageView) findViewById(R.id.dragButton);

        mPanelRadioGroup = (RadioGroup) findViewById(R.id.panelRadioGroup);
        mPanelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any tab other than sessions maps to page 1. The guard skips setCurrentItem when
                // the check change came from the pager's own onPageSelected.
                int index = checkedId == R.id.sessionsTab ? 0 : 1;
                if (mPanelPager.getCurrentItem() != index) {
                    mPanelPager.setCurrentItem(index);
                }
            }
        });

        int pageMargin = getResources().getDimensionPixelSize(R.dimen.main_page_margin);

        mContentPager = (ViewPager) findViewById(R.id.contentPager);
        mContentPager.setAdapter(buildContentPagerAdapter());
        mContentPager.setOffscreenPageLimit(1);
        mContentPager.setPageMargin(pageMargin);
        mContentPager.setOnPageChangeListener(new ContentPageChangeListener());
        ViewCompat.setOverScrollMode(mContentPager, ViewCompat.OVER_SCROLL_NEVER);

        mContentContainer = findViewById(R.id.contentContainer);
        // Touches anywhere in the container are forwarded to the pager, so swipes that start
        // outside the pager's own bounds still scroll it.
        mContentContainer.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mContentPager.dispatchTouchEvent(event);
            }
        });

        mPanelActionLayout = findViewById(R.id.panelActionLayout);
        mCloseActionButton = (ImageView) findViewById(R.id.closeActionButton);
        mCloseActionButton.setOnClickListener(this);

        mPanelPager = (ViewPager) findViewById(R.id.panelPager);
        // A limit of 1 keeps both panel pages alive, so the fragment holder can return either page
        // while the panel slides.
        mPanelPager.setOffscreenPageLimit(1);
        mPanelPager.setAdapter(buildPanelPagerAdapter());
        mPanelPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Position 0 checks the sessions tab, and any other position checks the
                // friendships tab; the tab listener then finds the pager already on that page.
                int id = position == 0 ? R.id.sessionsTab : R.id.friendshipsTab;
                ((RadioButton) mPanelRadioGroup.findViewById(id)).setChecked(true);
            }
        });
    }

    /**
     * Redraws the container on every scroll step so its drawing follows the pager while the page
     * moves.
     */
    private class ContentPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mContentContainer != null)
                mContentContainer.invalidate();
        }
    }

    private FragmentPagerAdapter buildContentPagerAdapter() {
        FragmentManager fm = getSupportFragmentManager();
        SimpleFragmentPagerAdapterBuilder builder = new SimpleFragmentPagerAdapterBuilder(this, fm);
        builder.addFragment(R.string.friendships_rand_history, NewMainFragment.class);
        return builder.build();
    }

    private FragmentPagerAdapter buildPanelPagerAdapter() {
        // The builder fills this holder by position, and onPanelSlide reads the current page's
        // fragment from it.
        mPanelFragmentHolder = new SparseArray<Fragment>();

        FragmentManager fm = getSupportFragmentManager();
        SimpleFragmentPagerAdapterBuilder builder = new SimpleFragmentPagerAdapterBuilder(this, fm);
        builder.addFragment(R.string.friendships_friend, SessionsFragment.class);
        builder.addFragment(R.string.friendships_like, FollowsFragment.class);
        builder.setFragmentHolder(mPanelFragmentHolder);
        return builder.build();
    }

    private class BottomPanelSlideListener extends SlidingUpPanelLayout.SimplePanelSlideListener {
        /**
         * Below an offset of 1 the header returns to its collapsed form: the action layout is
         * hidden, the drag button is shown, and the height is reset to range[0]. The offset is
         * saved for getPadding on every call, and the visible page's fragment is marked visible to
         * the user.
         */
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            if (slideOffset < 1.f) {
                mPanelActionLayout.setVisibility(View.GONE);
                mDragButton.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = mPanelUpActionLayout.getLayoutParams();
                params.height = mPanelUpActionHeightRange[0];
                mPanelUpActionLayout.setLayoutParams(params);
            }
            Fragment f = mPanelFragmentHolder.get(mPanelPager.getCurrentItem());
            mSlideOffset = slideOffset;
            f.setUserVisibleHint(true);
        }

        /**
         * When the panel is expanded, the up-action header becomes the drag handle. If the header
         * is still in its collapsed form, its height is animated to range[1], and at the end the
         * action layout replaces the drag button. If the action layout is already showing, nothing
         * is animated.
         */
        @Override
        public void onPanelExpanded(View panel) {
            mSlidingLayout.setDragView(mPanelUpActionLayout);
            mDragAdapterView.updatePanelSlideState(mSlidingLayout);

            if (mDragButton.getVisibility() == View.VISIBLE) {
                int start = mPanelUpActionLayout.getHeight();
                int end = mPanelUpActionHeightRange[1];
                int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

                // Steps the header height from its current value to the full action height over
                // the platform's short animation time, setting new layout params on each frame.
                ValueAnimator anim = ValueAnimator.ofInt(start, end);
                anim.setDuration(duration);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        ViewGroup.LayoutParams params = mPanelUpActionLayout.getLayoutParams();
                        params.height = (Integer) animator.getAnimatedValue();
                        mPanelUpActionLayout.setLayoutParams(params);
                    }
                });
                anim.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mPanelActionLayout.setVisibility(View.VISIBLE);
                        mDragButton.setVisibility(View.GONE);
                    }
                });
                anim.start();
            }
        }

        /**
         * Restores the original drag handle and turns off clicks on the header, so touches on the
         * header no longer act on it while the panel is collapsed.
         */
        @Override
        public void onPanelCollapsed(View panel) {
            mSlidingLayout.setDragView(findViewById(R.id.dragView));
            mPanelUpActionLayout.setClickable(false);
            mDragAdapterView.updatePanelSlideState(mSlidingLayout);
        }
    }

    /**
     * Guests keep the default button image. For other users with a valid profile, the selector
     * drawable is set first and then passed to the image loader as the placeholder while the
     * avatar URL loads.
     */
    private void updateMyAvatarIfExisted() {
        if (!LocalUserUtils.defaultUserIsGuest(this)) {
            ProfileManager mgr = new DefaultProfileManager(this);
            Profile myprofile = mgr.getDefaultUserProfile();
            if (myprofile != null && myprofile.isValid()) {
                String avatar = mgr.getDefaultUserProfile().getAvatar();
                Drawable drawable = getResources().getDrawable(R.drawable.n_profile_selector);
                mLeftActionButton.setImageDrawable(drawable);
                UIL.displayPortrait(avatar, mLeftActionButton, drawable);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftActionButton:
                // Opens the profile screen only when the helper returns false, which suggests the
                // helper has already started some other screen itself.
                if (!LocalUserUtils.startActivityIfNeeded(MainActivity.this)) {
                    startActivity(new Intent(MainActivity.this, NewProfileActivity.class));
                }
                break;

            case R.id.rightActionButton:
                startActivity(new Intent(MainActivity.this, ChatActivity.class));
                break;

            case R.id.closeActionButton:
                mSlidingLayout.collapsePanel();
                break;

            default:
                break;
        }
    }

    /**
     * Back first closes an expanded or anchored panel. Otherwise it sends the task to the
     * background instead of finishing, so the activity keeps its state.
     */
    @Override
    public void onBackPressed() {
        if (mSlidingLayout.isPanelExpanded() || mSlidingLayout.isPanelAnchored()) {
            mSlidingLayout.collapsePanel();
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Both actions lead to the same avatar refresh, and any other action is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context cxt, Intent intent) {
            String action = intent.getAction();
            if ("cc.tg.jjchat.action.USER_CHANGED".equals(action)
                    || "cc.tg.jjchat.action.MYPROFILE_CHANGED".equals(action)) {
                updateMyAvatarIfExisted();
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Only index 1 is set; the other three entries stay 0. It interpolates linearly from the small
     * to the large dimension by the slide offset: with min 8, max 24 and offset 0.5 it gives (16 ×
     * 0.5) + 8 = 16.
     */
    @Override
    public int[] getPadding(Object... tag) {
        int[] padding = new int[4];
        Resources resources = getResources();
        int maxPadding = resources.getDimensionPixelSize(R.dimen.n_chatroom_space);
        int minPadding = resources.getDimensionPixelSize(R.dimen.padding);
        padding[1] = (int) ((maxPadding - minPadding) * mSlideOffset) + minPadding;
        return padding;
    }
}

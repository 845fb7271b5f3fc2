/*
 * Shows a user's profile as a collapsing header above two swipeable tabs, an album list and a
 * detail list, each a fragment that reports its list scroll back to this activity through
 * ScrollTabHolder.onScroll. Scrolling the list on the current page slides the header up until only
 * two action-bar heights remain; the same ratio fades in the white action-bar background,
 * recolours the title and, at its end, shows the shadow. Once the service binding connects, the
 * profile is requested through IUser. The reply fills the header and is kept in mProfile, so the
 * detail tab gets it whether it already exists or is created later. The adapter keeps each tab
 * fragment in a sparse array keyed by position, which onPageSelected uses to line the newly shown
 * list up with the header.
 */
package cc.tg.jjchat.ui.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.model.EntityWrapper;
import cc.tg.jjchat.model.profile.ProfileRequest;
import cc.tg.jjchat.model.profile.ProfileResp;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.service.interfaces.IUser;
import cc.tg.jjchat.ui.fragment.ProfileAlbumFragment;
import cc.tg.jjchat.ui.fragment.ProfileDetailFragment;
import cc.tg.jjchat.util.BoringForegroundColorSpan;
import cc.tg.jjchat.util.uil.UIL;

import com.astuetz.PagerSlidingTabStrip;
import com.kmshack.newsstand.ScrollTabHolder;
import com.kmshack.newsstand.ScrollTabHolderFragment;
import com.nineoldandroids.view.ViewHelper;

/**
 * 用户详细信息
 */
public class NewProfileActivity extends BaseActivity implements ScrollTabHolder,
        ViewPager.OnPageChangeListener, ServiceBindHelper.Callback {
    /**
     * Extras read from the starting intent. EXTRA_UID goes into the profile request and to the
     * album tab, EXTRA_NICKNAME fills the header and the action bar title until the profile
     * reply's nickname replaces it, and EXTRA_AVATAR is loaded into the portrait.
     */
    public static final String EXTRA_UID = "cc.tg.jjchat.extra.uid";
    public static final String EXTRA_NICKNAME = "cc.tg.jjchat.ui.activity.extra.NICKNAME";
    public static final String EXTRA_AVATAR = "cc.tg.jjchat.ui.activity.extra.AVATAR";
    private static final String TAG = "Jiji/ProfileActivity";

    /**
     * Moved only through translationY, never through layout; its height and current translation
     * drive every scroll calculation.
     */
    private View mHeader;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPager mViewPager;
    /**
     * This is the inner PagerAdapter declared below, not the support library class of the same
     * name.
     */
    private PagerAdapter mPagerAdapter;

    /**
     * A single drawable shared with the action bar; onScroll changes its alpha within 0 to 255.
     */
    private ColorDrawable mActionBarBackground;

    /**
     * Pixel height, cached by getActionBarHeight; 0 means it has not been resolved yet.
     */
    private int mActionBarHeight;
    /**
     * Created on first use in setTitleColor and reused after that.
     */
    private BoringForegroundColorSpan mForegroundColorSpan;

    // Actionbar按钮（actionbar icon）的 总高度 ＝ 两个actionbar高度；
    private int mActionBarHeightDoubled;

    /**
     * Title text that carries the colour span; set to null when the nickname changes so that
     * setTitleColor rebuilds it from the header.
     */
    private SpannableString mSpannableString;

    private View mActionBarShadow; // Actionbar 下方的阴影

    /**
     * Set in onServiceConnected and cleared on disconnect, so it is null before the service
     * connects.
     */
    private IUser mUserProxy;

    /**
     * Stays null until the profile reply arrives.
     */
    private ProfileResp mProfile; // the profile reply, for a detail tab created after it

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first, because every findViewById below looks inside it.
        setContentView(R.layout.activity_profile_new);

        // 获取Actionbar高度；
        mActionBarHeightDoubled = getActionBarHeight() * 2;

        // getActionBarHeight resolves a theme attribute, so it already works here, before any
        // layout pass.
        mHeader = findViewById(R.id.header);

        ((TextView) findViewById(R.id.nickname)).setText(getIntent()
                .getStringExtra(EXTRA_NICKNAME));

        // The portrait comes only from the intent; the profile reply never changes it.
        UIL.displayPortrait(getIntent().getStringExtra(EXTRA_AVATAR),
                (ImageView) findViewById(R.id.portrait));

        // 屏蔽掉按钮；
        findViewById(R.id.ctrlButtons).setVisibility(View.GONE);

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 4 is above the two tabs, so both fragments stay alive and each keeps its
        // entry in the scroll-holder array.
        mViewPager.setOffscreenPageLimit(4);

        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());

        // This must be set before setAdapter, because getItem and instantiateItem only hand the
        // listener to fragments they see after it is set.
        mPagerAdapter.setTabHolderScrollingContent(this);

        mViewPager.setAdapter(mPagerAdapter);

        // setOnPageChangeListener is called on the strip after setViewPager, so page changes reach
        // onPageSelected through the strip.
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        mPagerSlidingTabStrip.setOnPageChangeListener(this);

        // AB Bar 背景设置；
        mActionBarBackground = new ColorDrawable(Color.WHITE);
        // The background starts fully transparent; onScroll raises the alpha from the scroll
        // ratio.
        mActionBarBackground.setAlpha(0); // 开始完全透明；
        // Set here so the bar starts out transparent; onScroll sets it again with each new alpha.
        getSupportActionBar().setBackgroundDrawable(mActionBarBackground);

        mActionBarShadow = findViewById(R.id.support_actionBarShadow);

        // 绑定服务；
        ServiceBindHelper.instance(this).register(this);
    }

    /**
     * Runs once ServiceBindHelper has bound. It looks up the IUser binder, wraps it and sends a
     * single profile request for EXTRA_UID.
     */
    @Override
    public void onServiceConnected(ServiceBindHelper helper) {
        try {
            IBinder ubinder = helper.findBinderByName(IUser.class);
            mUserProxy = IUser.Stub.asInterface(ubinder);

            ProfileRequest request = new ProfileRequest();
            // Only the user id is sent; when EXTRA_UID is missing, the id is null.
            request.setUserid(getIntent().getStringExtra(EXTRA_UID));

            mUserProxy.showProfile(request,
                    new IRequestListener.Stub() {

                        // Errors are ignored, so the header keeps the intent's nickname and the
                        // detail tab stays as it was.
                        @Override
                        public void onException(int errno, String err)
                                throws RemoteException {

                        }

                        @Override
                        public void onComplete(Bundle result)
                                throws RemoteException {
                            // EntityWrapper turns the result Bundle back into a ProfileResp, whose
                            // data supplies the city and the nickname.
                            ProfileResp resp = new EntityWrapper(result)
                                    .toEntity(ProfileResp.class);

                            ((TextView) findViewById(R.id.mylocation))
                                    .setText(resp.getData().getCity());
                            // The reply's nickname names the header and the title (no starter
                            // passes one), and the details fill their tab, or wait for it.
                            ((TextView) findViewById(R.id.nickname))
                                    .setText(resp.getData().getNickname());
                            // Dropping the cached title string makes the next setTitleColor copy
                            // the new nickname from the header.
                            mSpannableString = null;
                            mProfile = resp;
                            // Key 1 is the detail tab; get returns null until getItem or
                            // instantiateItem has stored it, and in that case the fragment picks
                            // up mProfile there instead.
                            ProfileDetailFragment details = (ProfileDetailFragment) mPagerAdapter
                                    .getScrollTabHolders().get(1);
                            if (details != null) {
                                details.updateList(resp);
                            }
                        }
                    });
        } catch (RemoteException e) {
            // String.valueOf turns a null message into the text "null", so Log.e always gets a
            // string.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    @Override public void onPageScrollStateChanged(int state) {
    }

    @Override public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    /**
     * Called through the tab strip when a tab becomes current. The other tab's list may sit at a
     * different scroll, so it is realigned here.
     */
    @Override public void onPageSelected(int position) {
        SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mPagerAdapter
                .getScrollTabHolders();
        // valueAt takes an index, not a key. Keys are the page positions 0 and 1, so the index
        // equals the position once both fragments exist.
        ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);

        // This is the part of the header still visible (its height plus its negative translation).
        // The newly shown list is scrolled to line up with where the header currently sits.
        currentHolder.adjustScroll((int) (mHeader.getHeight() + ViewHelper
                .getTranslationY(mHeader)));

    }

    /**
     * The fragments, not the activity, act on adjustScroll; the activity implements
     * ScrollTabHolder to receive onScroll.
     */
    @Override public void adjustScroll(int scrollHeight) {
    }

    /**
     * 各 Tab 页列表滚动时的回调；
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount, int pagePosition) {
        // Lists on the other pages also report scrolls; only the page on screen may move the
        // header.
        if (mViewPager.getCurrentItem() == pagePosition) {
            // Estimated pixels scrolled in this list, which include the header height once the
            // first row has left the screen.
            int scrollY = getScrollY(view);

            // Header 的最小平移量：保留两个 Actionbar 高度；
            int minimumHeaderTranslation = -mHeader.getHeight()
                    + mActionBarHeightDoubled;

            // Example: with a header of 600 and an action bar of 56, doubled to 112, the minimum
            // is -488; scrollY 300 moves the header to -300, while scrollY 900 stops it at -488.
            ViewHelper.setTranslationY(mHeader,
                    Math.max(-scrollY, minimumHeaderTranslation));

            // 将滑动站位转化为 0到1区间的float．其值当从头向上滑动时，最大值为1；
            float ratio = clamp(
                    ViewHelper.getTranslationY(mHeader)
                            / minimumHeaderTranslation, 0.0f, 1.0f);

            // 动态设置 Title的颜色；
            setTitleColor(ratio);

            // 颜色渐变；
            mActionBarBackground.setAlpha((int) (ratio * 255.0f));

            // 在滑动距离刚好为1.0f,即滑动到mHeader下方恰好需要隐藏的位置时，显示AB的阴影；
            if (ratio == 1.0f) {
                // The ratio reaches exactly 1.0f only when Math.max picked
                // minimumHeaderTranslation, since that value divided by itself is 1. With the
                // numbers above, -300 / -488 is about 0.61, which gives an alpha of 156 and keeps
                // the shadow hidden.
                mActionBarShadow.setVisibility(View.VISIBLE);
            } else {
                mActionBarShadow.setVisibility(View.GONE);
            }

            // Reapplied on every scroll so the action bar picks up the new alpha.
            getSupportActionBar().setBackgroundDrawable(mActionBarBackground);

        }
    }

    /**
     * Estimates scroll distance by counting every row before the first visible one at the first
     * visible child's height, and adds the header height once the first row is gone. Example:
     * position 2, top -30, row 100, header 600 gives 30 + 200 + 600 = 830. Returns 0 when the list
     * has no children.
     */
    public int getScrollY(AbsListView v) {
        // Returns 0 when the list has no children yet, before its first layout.
        View c = v.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = v.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeader.getHeight();
        }

        // Rows above the first visible one are counted at that child's height, so lists with
        // uneven rows give only an estimate.
        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    /**
     * Limits value to the range min to max; clamp(1.3f, 0f, 1f) gives 1.
     */
    public static float clamp(float value, float min, float max) {
        // Takes the smaller of value and max, then the larger of that and min, so min must not be
        // above max.
        return Math.max(Math.min(value, max), min);
    }

    /**
     * 获取 Actionbar 高度；
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public int getActionBarHeight() {

        // Cached after the first lookup; 0 means not yet resolved.
        if (mActionBarHeight != 0) {
            return mActionBarHeight;
        }

        TypedValue tv = new TypedValue();

        // Above Honeycomb the platform attribute is used; otherwise the app's own actionBarSize
        // attribute.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        } else {
            getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts the theme dimension to pixels for this display.
        mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, dm);
        // Returns the value in pixels, so callers use it directly against view heights and
        // translations.
        return mActionBarHeight;
    }

    /**
     * 设置标题栏颜色
     * 
     * @param percentage: 浮点0到1；
     */
    private void setTitleColor(float percentage) {
        // The string (the header's nickname) and span are created once and reused on every scroll
        // callback.
        if (mSpannableString == null) {
            mSpannableString = new SpannableString(
                    ((TextView) findViewById(R.id.nickname)).getText());
        }

        if (mForegroundColorSpan == null) {
            // *Use BoringForegroundColorSpan allocated once instead of
            // Allocating one per call.
            int orange = getResources().getColor(R.color.orange_color);
            mForegroundColorSpan = new BoringForegroundColorSpan(Color.WHITE,
                    orange);
        }

        // percentage is the onScroll ratio: 0 with the header fully shown, 1 at its minimum
        // translation.
        mForegroundColorSpan.setPercentage(percentage);
        // The same span is set again with the new percentage, and setting the title afterwards
        // makes the action bar show the change.
        mSpannableString.setSpan(mForegroundColorSpan, 0,
                mSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(mSpannableString);
    }

    /**
     * 获取Actionbar icon view；
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private ImageView getActionBarIconView() {
        // From Honeycomb the platform home view id is used, and below it the app's R.id.home; the
        // cast throws if that view is not an ImageView.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? (ImageView) findViewById(android.R.id.home)
                : (ImageView) findViewById(R.id.home);

    }

    @Override protected void onDestroy() {
        // Removes the callback registered in onCreate.
        ServiceBindHelper.instance(this).unregister(this);
        // The callback is removed before super.onDestroy, so the helper stops holding this
        // activity.
        super.onDestroy();
    }

    //ViewPager Adapter;
    public class PagerAdapter extends FragmentPagerAdapter {

        /**
         * Tab order is album, then profile, matching the positions in getItem. getString needs the
         * activity, so this runs when the adapter is constructed.
         */
        private final String[] TITLES = {
                getString(R.string.tab_label_album),
                getString(R.string.tab_label_profile),
        };

        /**
         * The activity, handed to each fragment so that its list scroll reaches onScroll.
         */
        private ScrollTabHolder mListener;
        /**
         * Keys are the positions 0 and 1; an entry is replaced when instantiateItem sees a
         * different fragment for that position.
         */
        private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
        }

        public void setTabHolderScrollingContent(ScrollTabHolder listener) {
            mListener = listener;
        }

        @Override public CharSequence getPageTitle(int position) {
            // position is only 0 or 1, because getCount is TITLES.length.
            return TITLES[position];
        }

        @Override public int getCount() {
            return TITLES.length;
        }

        /**
         * Position 0 is the album for EXTRA_UID; every other position is the detail page. Each
         * fragment is stored under its position for onPageSelected.
         */
        @Override public Fragment getItem(int position) {
            ScrollTabHolderFragment fragment;

            if (position == 0) {
                fragment = (ProfileAlbumFragment) ProfileAlbumFragment.newInstance(position,
                        getIntent().getStringExtra(EXTRA_UID));
            } else {
                // updateList runs here even while mProfile is still null, before the reply
                // arrives; onComplete calls it again once the reply is in.
                fragment = (ProfileDetailFragment) ProfileDetailFragment.newInstance(position);
                ((ProfileDetailFragment) fragment).updateList(mProfile);
            }

            mScrollTabHolders.put(position, fragment);
            if (mListener != null) {
                // A null listener leaves the fragment without a holder until instantiateItem runs
                // again for a new object, which is why onCreate sets it before setAdapter.
                fragment.setScrollTabHolder(mListener);
            }

            if (position == 0) {
                final ProfileAlbumFragment tabFragment = (ProfileAlbumFragment) fragment;

                // Posted so it runs after layout; before the header is measured, getHeight returns
                // 0.
                mHeader.post(new Runnable() {
                    @Override public void run() {
                        tabFragment.adjustHeader(mHeader.getHeight());
                    }
                });
            } else {
                final ProfileDetailFragment tabFragment = (ProfileDetailFragment) fragment;

                // The same deferral as the album branch, applied to the detail tab.
                mHeader.post(new Runnable() {
                    @Override public void run() {
                        tabFragment.adjustHeader(mHeader.getHeight());
                    }
                });
            }

            return fragment;
        }

        /**
         * A fragment restored after the activity is recreated comes back here without getItem, so
         * it is stored under its position here, and given the listener and the details; one that
         * getItem just made has all that already.
         */
        @Override public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter returns the fragment already in the FragmentManager for this
            // position when there is one, and otherwise calls getItem.
            ScrollTabHolderFragment fragment = (ScrollTabHolderFragment) super.instantiateItem(
                    container, position);
            // Identity check: the entry matches only when getItem has just stored this same
            // object.
            if (mScrollTabHolders.get(position) != fragment) {
                mScrollTabHolders.put(position, fragment);
                if (mListener != null) {
                    fragment.setScrollTabHolder(mListener);
                }
                if (fragment instanceof ProfileDetailFragment && mProfile != null) {
                    ((ProfileDetailFragment) fragment).updateList(mProfile);
                }
            }
            return fragment;
        }

        /**
         * Returns the live array, not a copy; onComplete and onPageSelected read it directly.
         */
        public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
            return mScrollTabHolders;
        }
    }

    @Override
    public void onServiceDisconnected(ServiceBindHelper helper) {
        // Drops the proxy so no call is made through a disconnected service.
        mUserProxy = null;
    }

    /**
     * 空的Adapter。
     */
    public class EmptyAdapter extends FragmentPagerAdapter {
        public EmptyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Never reached, because with a count of 0 the pager asks for no pages.
         */
        @Override public Fragment getItem(int position) {
            return null;
        }

        @Override public int getCount() {
            return 0;
        }
    }
}

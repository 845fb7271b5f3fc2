/*
 * Shows an area's explore results as a swipeable list that pages in more results as the user nears
 * its end. onCreate reads the required area id and registers with the service bind helper.
 * onServiceConnected fetches the explore and friendships binders and asks for page 0 if the page
 * is visible; setUserVisibleHint makes the same check. Scroll stops near the bottom ask for the
 * next page, and every reply goes to one shared listener that appends the results to the adapter.
 * Swiping a row reveals a side label that follows the finger, opening a row asks for sign-in when
 * needed, and dismissed rows are removed from the adapter.
 */
package cc.tg.jjchat.ui.fragment;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.EntityWrapper;
import cc.tg.jjchat.model.world.ExploreRequest;
import cc.tg.jjchat.model.world.ExploreResp;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.interfaces.IFriendships;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.service.interfaces.IWorldExplore;
import cc.tg.jjchat.ui.widget.ExplorerAdapter;
import cc.tg.jjchat.util.ToastUtils;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.nineoldandroids.view.ViewHelper;

public class ExploreFragment extends BaseFragment  implements AbsListView.OnScrollListener, ServiceBindHelper.Callback {

    private static final String TAG = "Jiji/ExploreFragment";

    public static final String ARG_AREA_ID = "area_id";

    /**
     * Progress row added as a list footer and hidden in onCreateView; it still counts in the
     * list's row count.
     */
    private View mListFooterView;

    private ExplorerAdapter mListAdapter;

    private SwipeListView mListView;

    /**
     * Required area id; -1 from the arguments means it was not given.
     */
    private Integer mAreaId;

    private IWorldExplore mExploreProxy;

    private IFriendships mFriendshipsProxy;

    /**
     * The last page requested: -1 until startDiscoveryIfNeeded requests page 0, so page 0 is
     * requested once however often the page is shown or the service connects.
     */
    private Integer mNextPage = -1;

    /**
     * One listener serves every page request, so replies are appended in the order they arrive.
     */
    private IRequestListener mExploreListener = new ExploreListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAreaId = getArguments().getInt(ARG_AREA_ID, -1);

        // getInt returns -1 when the key is missing, which ends creation with an exception.
        if (mAreaId == -1) {
            throw new IllegalArgumentException("ARG_AREA_ID is null or empty");
        }

        // Unregistered in onDestroy; the service callbacks below depend on this registration.
        ServiceBindHelper.instance(getActivity()).register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        mListView = (SwipeListView) rootView.findViewById(R.id.pull_refresh_listview);

        mListFooterView = inflater.inflate(R.layout.item_progressbar, mListView, false);
        mListFooterView.setVisibility(View.GONE);
        mListView.addFooterView(mListFooterView);

        mListView.setOnScrollListener(this);
        mListView.setSwipeListViewListener(new SwipeListViewListener());

        return rootView;
    }

    @Override
    public void onServiceConnected(ServiceBindHelper helper) {
        try {
            IBinder ebinder = helper.findBinderByName(IWorldExplore.class);
            // Both proxies are fetched before loading, so a failed binder lookup also skips the
            // first page request.
            mExploreProxy = IWorldExplore.Stub.asInterface(ebinder);

            IBinder fbinder = helper.findBinderByName(IFriendships.class);
            mFriendshipsProxy = IFriendships.Stub.asInterface(fbinder);

            startDiscoveryIfNeeded();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter outlives view recreation and keeps its loaded rows; only the new list view
        // needs it set again.
        if (mListAdapter == null) {
            mListAdapter = new ExplorerAdapter(getActivity(), null);
        }
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        startDiscoveryIfNeeded();
    }

    private void startDiscoveryIfNeeded() {
        if (getUserVisibleHint() && mNextPage == -1 && null != mExploreProxy) {
            // The pre-increment turns -1 into 0, so page 0 is requested and later calls here do
            // nothing.
            startDiscovery(mAreaId, ++mNextPage, null);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is checked only when scrolling comes to rest.
        if (scrollState != SCROLL_STATE_IDLE) {
            Log.d(TAG, "explore listview is buzy...");
            return;
        }

        if (null == mAreaId) {
            Log.w(TAG, "rand first...");
            return;
        }

        // The count includes the footer row. For example, 20 items plus the footer give 21, so a
        // load starts once the last visible position is 16 or more. Each stop inside that zone
        // asks for the next page, once the service is there to ask.
        if (null != mExploreProxy && view.getLastVisiblePosition() >= view.getCount() - 5) {
            // The page counter moves before the request, so after the first page 0 the pages
            // follow 1, 2, 3.
            mNextPage++;
            startDiscovery(mAreaId, mNextPage, null);
        }

    }

    private void startDiscovery(Integer pid, Integer page, String filters) {
        try {
            ExploreRequest request = new ExploreRequest();
            request.setPid(pid);
            request.setP(page);
            // filters is null from every caller here.
            request.setWarr(filters);
            // The reply arrives at mExploreListener; a binder failure only prints the stack trace.
            mExploreProxy.startDiscovery(request, mExploreListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // nothing todo.
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any row left swiped open when the fragment stops.
        mListView.closeOpenedItems();
    }

    @Override
    public void onServiceDisconnected(ServiceBindHelper helper) {
        // With the explore proxy null, neither the visibility check nor scroll paging sends
        // requests until the service connects again.
        mExploreProxy = null;
        mFriendshipsProxy = null;
    }

    @Override
    public void onDestroy() {
        ServiceBindHelper.instance(getActivity()).unregister(this);
        super.onDestroy();
    }

    private class SwipeListViewListener extends BaseSwipeListViewListener {

        @Override
        public void onMove(int position, float x) {
            // Converts the adapter position to a child index; for example, position 12 with first
            // visible position 9 is child 3, and a row that is off screen gives null.
            int index = position - mListView.getFirstVisiblePosition();
            View itemView = mListView.getChildAt(index);
            if (itemView == null) {
                Log.w(TAG, "SwipeListView item view is null : " + position);
                return;
            }
            TextView dragViewLeft = (TextView) itemView.findViewById(R.id.dragViewLeft);
            TextView dragViewRight = (TextView) itemView.findViewById(R.id.dragViewRight);
            // Swiping left (x below 0) shows the right label and places it at width plus x: on a
            // 720-pixel row, x = -200 puts it at 520, so it enters from the right edge. Swiping
            // right places the left label at x minus width, which is -520 for x = 200.
            if (x < 0) {
                dragViewLeft.setVisibility(View.GONE);
                dragViewRight.setVisibility(View.VISIBLE);
                ViewHelper.setTranslationX(dragViewRight, itemView.getWidth() + x);

            } else {
                dragViewLeft.setVisibility(View.VISIBLE);
                dragViewRight.setVisibility(View.GONE);
                ViewHelper.setTranslationX(dragViewLeft, x - itemView.getWidth());

            }
        }

        @Override
        public void onOpened(int position, boolean toRight) {
            // asks the user to sign in when nobody is signed in yet
            LocalUserUtils.startActivityIfNeeded(getActivity());
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            int headerViewsCount = mListView.getHeaderViewsCount();
            // Positions arrive in descending order, so each removal leaves the lower positions
            // still to be removed in place; subtracting the header count turns a list position
            // into an adapter index.
            for (final int position : reverseSortedPositions) {

                mListAdapter.remove(mListAdapter.getItem(position - headerViewsCount));

                // closeAnimate is posted to the list view's message queue, so it runs after this
                // callback returns.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                     mListView.closeAnimate(position);
                    }
                });

            }
        }
    }

    /**
     * Listener to the main response
     */
    private class ExploreListener extends IRequestListener.Stub {

        @Override
        public void onComplete(Bundle data) throws RemoteException {
            // The reply Bundle is wrapped and converted to an ExploreResp, whose list is appended
            // to the adapter.
            EntityWrapper wrapper = new EntityWrapper(data);
            ExploreResp bean = wrapper.toEntity(ExploreResp.class);
            mListAdapter.addAll(bean.getList());
        }

        @Override
        public void onException(int error, String desc) throws RemoteException {
            // Every failure shows the same short toast; the error code and description are not
            // shown.
            ToastUtils.makeText(getActivity(), "Oops.").show();
        }
    }
}

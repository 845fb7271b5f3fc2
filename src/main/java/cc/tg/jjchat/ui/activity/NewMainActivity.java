/*
 * Runs the main map screen: a map driven only by code, two modes of random matching, and a sliding
 * bottom panel with session and follow lists. In mode 0 the random button shuffles for one random
 * user and opens a private session. Every other mode flies over random areas until an explore
 * reply names an area, then offers to join that area's group. Camera moves are chained through
 * onCameraChangeFinish, which reads the shared flags isRandoming, isShowGroupTips and cameraFlag
 * to pick the next step. Delayed steps go through mHandler. Service binders come from
 * ServiceBindHelper callbacks and must be connected before random or explore calls are made.
 */
package cc.tg.jjchat.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.database.MapUtils;
import cc.tg.jjchat.manager.DefaultProfileManager;
import cc.tg.jjchat.manager.LastSaveStatesManager;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.manager.Profile;
import cc.tg.jjchat.manager.ProfileManager;
import cc.tg.jjchat.model.EntityWrapper;
import cc.tg.jjchat.model.UserEx;
import cc.tg.jjchat.model.chat.FateRandomResp;
import cc.tg.jjchat.model.friendship.FollowRequest;
import cc.tg.jjchat.model.friendship.FollowResp;
import cc.tg.jjchat.model.friendship.UnfollowRequest;
import cc.tg.jjchat.model.friendship.UnfollowResp;
import cc.tg.jjchat.model.mud.MUDCreateRequest;
import cc.tg.jjchat.model.mud.MUDGroupRequest;
import cc.tg.jjchat.model.mud.MUDResp;
import cc.tg.jjchat.model.world.ExploreRequest;
import cc.tg.jjchat.model.world.ExploreResp;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.net.http.SyncAPI;
import cc.tg.jjchat.provider.FriendshipsUtils;
import cc.tg.jjchat.provider.ProfilesUtils;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.provider.SessionsUtils;
import cc.tg.jjchat.service.RequestListenerAdapter;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.interfaces.IFriendships;
import cc.tg.jjchat.service.interfaces.IRandom;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.service.interfaces.IWorldExplore;
import cc.tg.jjchat.service.proxy.MUDProxy;
import cc.tg.jjchat.ui.fragment.FollowsFragment;
import cc.tg.jjchat.ui.fragment.SessionsFragment;
import cc.tg.jjchat.ui.widget.SimpleFragmentPagerAdapterBuilder;
import cc.tg.jjchat.util.BitmapUtils;
import cc.tg.jjchat.util.SyncException;
import cc.tg.jjchat.util.ToastUtils;
import cc.tg.jjchat.util.map.AMapUtils;
import cc.tg.jjchat.util.uil.UIL;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Random;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound through ServiceBindHelper, the activity takes location fixes from AMap, ends camera chains
 * in onCameraChangeFinish and gives its panel children a top padding through PaddingAdapter.
 */
public class NewMainActivity extends BaseActivity implements ServiceBindHelper.Callback
		, View.OnClickListener, AMapLocationListener, AMap.OnCameraChangeListener, PaddingAdapter {
    private static final String TAG = "NewMainActivity";
     
	/**
	 * Full panel action row, shown once the panel is expanded and the grow animation has ended.
	 */
	private View mPanelUpActionLayout;
	private View mPanelActionLayout;
	/**
	 * Small handle shown in place of the action row while the panel is not fully expanded.
	 */
	private ImageView mDragButton;
	private ImageView mCloseActionButton;
    private RadioGroup mPanelRadioGroup;
    private ViewPager mPanelPager;
    /**
     * Panel fragments by page index, filled by the pager adapter builder and read on every panel
     * slide.
     */
    private SparseArray<Fragment> mPanelFragmentHolder;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    /**
     * Index 0 holds the collapsed height (the drag button) and index 1 the expanded height (the
     * action row). Both are measured after the first layout pass.
     */
    private int[] mPanelUpActionHeightRange = new int[2];

    private ImageButton groupBtn,singleBtn,randomBtn,homeBtn;
    private MapView mapView;
	private ImageView userImage;
	/**
	 * Match mode: 0 uses the single-user shuffle, and any other value uses area discovery. It is
	 * read from the "Settings" preferences and written back in onDestroy.
	 */
	private int type;

    //广播接收器
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions only refresh the avatar; any other action is ignored.
			final String action = intent.getAction();
			if ("cc.tg.jjchat.action.USER_CHANGED".equals(action)
					|| "cc.tg.jjchat.action.MYPROFILE_CHANGED".equals(action)) {
				updateMyAvatarIfExisted();
			}

		}
	};

    //类型显示图片
	private View single_tips, group_tips;
	
	/* ui-thread */
	private Handler mHandler = new BaseHandler<NewMainActivity>(this) {
        // Message codes: 0 restores the saved camera, 1 ends locating, 2 shows the group tips, 3
        // marks a shuffle match and 4 shows the matched user's tips.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:           	
            	updateLastLocation();     
                break;
            case 1:             	                
                stopLocation();
            	break;
            case 2:  
            	showGroupTips();        	
            	break;
            case 3:
            	// Sent 1000 ms after a private session is created. CAMERA_MATCHED makes the next
            	// finished camera move send code 4, which opens the user tips.
            	text.setImageDrawable(getResources().getDrawable(R.drawable.index_map_fly_matched));
                mark.setVisibility(View.VISIBLE);
                cameraFlag=CAMERA_MATCHED;
            	stopShuffle();         	
            	break;
            case 4:           	
               // The tips' own zoom-in then finishes with cameraFlag 0, and that finish frees the
               // buttons again.
               showSingleTips(true);
               cameraFlag=0;
            	break;
            default:
            }
        }
    };
    
    /**
     * Gets explore replies both from a location fix (no flight running) and from a random flight
     * started in startDiscovery().
     */
    private IRequestListener mExploreListener = new IRequestListener.Stub() {
        @Override
        public void onComplete(Bundle data) throws RemoteException {
            ExploreResp resp = new EntityWrapper(data).toEntity(ExploreResp.class);
            // Kept for showGroupTips and GroupJoinTask, which read its pid and user list.
            mLastResp = resp;
            // During a flight the reply only stops the hopping and stores the area as the last
            // location. The camera move still in progress then finishes with isShowGroupTips set
            // and schedules the group tips.
            if (isRandoming) {
                cancelRandNext();
                // 区域坐标为 {经度, 纬度}
                float[] latlng = MapUtils.getLatLngByAreaId(NewMainActivity.this, resp.getPid());
                // The first entry's city is stored as the location name; an empty list gives
                // the area's name instead.
                String location = resp.getList().isEmpty()
                        ? MapUtils.getAreaNameById(NewMainActivity.this, resp.getPid())
                        : resp.getList().get(0).getCity();
                // The area lookup gives {longitude, latitude}. This PointF takes latitude as x
                // and longitude as y, as a location fix does.
                PointF areaLatLng = new PointF(latlng[1], latlng[0]);
                mLastSaveStatesManager.setLastLocation(areaLatLng, location);
                lastlatlng = areaLatLng;
                // Read by onCameraChangeFinish on the next finished camera move.
                isShowGroupTips = true;
            } else {
                // From a location fix the tips are shown at once, centred on the fix stored in
                // lastlatlng.
                showGroupTips();
            }
        }

        @Override
        public void onException(int error, String desc) throws RemoteException {
            // A failed random flight ends; the camera move still running then frees the buttons.
            if (isRandoming) {
                cancelRandNext();
                match_view.setVisibility(View.INVISIBLE);
            }
        }
    };
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_main);
		//读取缓存数据
		SharedPreferences sharedPreferences=getSharedPreferences("Settings",MODE_PRIVATE);
		// A missing value falls back to 1, so the first launch starts in group discovery.
		type=sharedPreferences.getInt("type", 1);//type是要存放到缓存中的数值
		
		// Must run first, because the avatar update and startLocation use the views found here.
		initViews();
		updateMyAvatarIfExisted();

		IntentFilter filter = new IntentFilter();
		filter.addAction("cc.tg.jjchat.action.USER_CHANGED");
		filter.addAction("cc.tg.jjchat.action.MYPROFILE_CHANGED");
		registerReceiver(mReceiver, filter);
		// Service binders arrive later through onServiceConnected, so the random and explore
		// proxies stay null until then.
		ServiceBindHelper.instance(this).register(this);
		
		mMudProxy=new MUDProxy(this);
        mMudProxy.setup();
        // Needed by updateLastLocation (via the handler) and by every stored location fix.
        mLastSaveStatesManager=new LastSaveStatesManager(this);       
        
        mapView = (MapView)findViewById(R.id.map);    
        // Must come before initMapSetting, which asks this view for its map.
        mapView.onCreate(savedInstanceState);//此方法必须重写
       
        initMapSetting(); 
        // Runs after initMapSetting, so aMap is set when startLocation clears and zooms the map.
        startLocation();//开始定位          
	}



	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}
	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}
	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registrations made in onCreate.
		unregisterReceiver(mReceiver);
		ServiceBindHelper.instance(this).unregister(this);
		
		// Stops updates that are still running, so no location fix arrives after the map is gone.
		stopLocation();//停止定位        
		mapView.onDestroy();
        
        //保存缓存
        SharedPreferences sharedPreferences=getSharedPreferences("Settings",MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
			// commit writes synchronously, so the mode is stored before the activity ends.
			editor.putInt("type", type);//type是要存放到缓存中的数值
			editor.commit();//必须commit
	}
	
	
	private void initViews() {
        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.slidingLayout);

		// Slide events resize the action area and feed mSlideOffset, which getPadding reads.
		slidingUpPanelLayout.setPanelSlideListener(new BottomPanelSlideListener());

		userImage =(ImageView) findViewById(R.id.leftActionButton);
		userImage.setOnClickListener(this);

        mPanelUpActionLayout = findViewById(R.id.panelUpActionLayout);
		// Deferred until after layout, so both views have measured heights and mDragButton,
		// assigned further down, is already set. The action row is hidden only after its height
		// has been recorded.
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
        // Keeps the tabs and pager in step. Tab sessionsTab is page 0, and any other checked id is
        // page 1.
        mPanelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                final int current = checkedId == R.id.sessionsTab ? 0 : 1;
                // The guard stops a loop: onPageSelected checks the radio, which calls back here
                // with the page already current.
                if (mPanelPager.getCurrentItem() != current) {
                    mPanelPager.setCurrentItem(current);
                }
            }
        });

		mPanelActionLayout = findViewById(R.id.panelActionLayout);

		mCloseActionButton = (ImageView) findViewById(R.id.closeActionButton);
		mCloseActionButton.setOnClickListener(this);

        mPanelPager = (ViewPager) findViewById(R.id.panelPager);
        // Two pages with a limit of 1 keep both fragments alive.
        mPanelPager.setOffscreenPageLimit(1);
        mPanelPager.setAdapter(buildPanelPagerAdapter());
        mPanelPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int id = position == 0 ? R.id.sessionsTab : R.id.friendshipsTab;
                RadioButton radio = (RadioButton) mPanelRadioGroup.findViewById(id);
                radio.setChecked(true);
            }
        });

        groupBtn=(ImageButton) findViewById(R.id.btn_group);
        singleBtn=(ImageButton) findViewById(R.id.btn_single);
		// Only the button for the current mode is visible. In mode 0 singleBtn shows, otherwise
		// groupBtn.
		switch(type){
        case 0:
        	singleBtn.setVisibility(View.VISIBLE);
	        groupBtn.setVisibility(View.INVISIBLE);
        	break;
         default:
        	 groupBtn.setVisibility(View.VISIBLE);
 			singleBtn.setVisibility(View.INVISIBLE);
         }
        groupBtn.setOnClickListener(this);
        singleBtn.setOnClickListener(this);
        
        randomBtn=(ImageButton) findViewById(R.id.btn_random);
        randomBtn.setOnClickListener(this);
        
        homeBtn=(ImageButton) findViewById(R.id.btn_home);
        homeBtn.setOnClickListener(this);   
        
        single_tips=findViewById(R.id.single_tips); 
        group_tips=findViewById(R.id.group_tips);    
        
        match_view=findViewById(R.id.match_relativeLayout);
        mark=(ImageView)findViewById(R.id.mark_img);
        text=(ImageView)findViewById(R.id.match_text);
    }

    private void updateMyAvatarIfExisted() {
    	// Guests keep the default image. A missing or invalid profile also leaves the image
    	// unchanged.
    	if(!LocalUserUtils.defaultUserIsGuest(this)){
    	ProfileManager mgr = new DefaultProfileManager(this);
		Profile myprofile = mgr.getDefaultUserProfile();
		if (myprofile != null && myprofile.isValid()) {
			String avatar = mgr.getDefaultUserProfile().getAvatar();
			// The selector is both the placeholder shown now and the fallback passed to the
			// portrait loader.
			Drawable drawable = getResources().getDrawable(R.drawable.n_profile_selector);
			userImage.setImageDrawable(drawable);
			UIL.displayPortrait(avatar, userImage, drawable);
		} }
	}

	private static final String FILE_DIR = "thumbnails";

    /**
     * cameraFlag values. CAMERA_LOCATION marks the user's own fix in mode 0; CAMERA_MATCHED marks
     * a shuffle match waiting for its tips; 0 means no pending step.
     */
    private static final int CAMERA_LOCATION = 1;
    private static final int CAMERA_MATCHED = 2;
    
    private AMap aMap;   
    /**
     * Last centre point: x holds latitude and y holds longitude. It is set by a location fix or by
     * an explore reply during a flight, and read by showGroupTips.
     */
    private PointF lastlatlng;
    /**
     * Areas for the current flight, with "longitude" and "latitude" values, from MapUtils.rand.
     */
    private List<ContentValues> mRandList;
    /**
     * Next area to fly to; it wraps to 0 after the last entry.
     */
    private int mRandIndex = 0; 
    private float[] latlon;
	private MUDProxy mMudProxy;
	private LocationManagerProxy mLocationManager;
    private LastSaveStatesManager mLastSaveStatesManager;
    private ImageView mark,text;
    private int cameraFlag=0;
    
    private boolean isLocationing;
    private boolean isRandoming = false;
    /**
     * Set when an explore reply ends a flight. The next finished camera move shows the match and
     * schedules the group tips, and showGroupTips clears it.
     */
    private boolean isShowGroupTips=false;
    private View match_view; //匹配的对象头像
    private CheckBox favoriteCheckBox;//添加关注
    
    //更新当前位置
    private void initMapSetting(){      	
        aMap = mapView.getMap();
        //设置地图改变是回调事件
        aMap.setOnCameraChangeListener(this);
        // All gestures and controls are off, so the map moves only by code.
        UiSettings settings = aMap.getUiSettings();
        // 设置指南针
        settings.setCompassEnabled(false);
        // 设置我的位置按钮
        settings.setMyLocationButtonEnabled(false);
        // 设置比例尺控制键
        settings.setScaleControlsEnabled(false);
        // 设置缩放控制按钮
        settings.setZoomControlsEnabled(false);
        // 设置是否可以滚动地图
        settings.setScrollGesturesEnabled(false);
        // 设置是否可以缩放地图
        settings.setZoomGesturesEnabled(false);
        // 设置是否能通过手势改变地图
        settings.setAllGesturesEnabled(false);
        settings.setLogoPosition(1);
        
        // The saved camera is restored from a handler message rather than inline in onCreate.
        mHandler.sendEmptyMessage(0);
    }

    private void updateLastLocation() {
    	// A fresh PointF is filled in place by getLastLocation, which also returns the stored
    	// city.
    	lastlatlng = new PointF();        
        String city = mLastSaveStatesManager.getLastLocation(lastlatlng); 	
        
        // No stored city means no saved point, so the default camera is used.
        if (TextUtils.isEmpty(city)) {
        	AMapUtils.initCamera(aMap);          
        } else {
            // The point holds latitude in x, so longitude (y) is passed first, the same order
            // randNext uses.
            AMapUtils.moveCamera(aMap, lastlatlng.y, lastlatlng.x);           
        }
    }
   
    public void startLocation(){
    	// Removes old markers. The one-second zoom-out is a camera move, so its finish also
    	// reaches onCameraChangeFinish.
    	aMap.clear();
    	aMap.animateCamera(CameraUpdateFactory.zoomOut(), 1000, null);
    	
        isLocationing = true;  
        match_view.setVisibility(View.INVISIBLE);
        mark.setVisibility(View.INVISIBLE);
        single_tips.setVisibility(View.INVISIBLE);
        group_tips.setVisibility(View.INVISIBLE);
        // The buttons stay disabled until stopLocation runs, either on a fix or after the 10 s
        // timeout.
        randomBtn.setEnabled(false);
        homeBtn.setEnabled(false);
        
        // Only the button of the current mode is visible, so only that one is disabled.
        switch(type){
        case 0:
        	singleBtn.setEnabled(false);
        	break;
         default:
        	 groupBtn.setEnabled(false);
        }
       // Only the first call creates a location manager and schedules the 10 s stop, in place of
       // an earlier request's stop. Pressing home again while locating reuses the running request.
       // Updates are asked for every 2000 ms or 10 m.
       if(mLocationManager == null)
       {
    	mLocationManager = LocationManagerProxy.getInstance(this);
    	mLocationManager.requestLocationUpdates("lbs", 2000, 10, NewMainActivity.this);
    	//设置定位10秒后停止
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 10000);
        }
     }
     
     public void stopLocation(){
        // Frees the same buttons that startLocation disabled, chosen by the mode current at this
        // call.
        isLocationing = false;
        randomBtn.setEnabled(true);
        homeBtn.setEnabled(true);
        switch(type){
        case 0:
        	singleBtn.setEnabled(true);
        	break;
         default:
        	 groupBtn.setEnabled(true);
        }
        
        // The manager is destroyed and nulled, so the next startLocation builds a new one and
        // schedules a new timeout.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
            mLocationManager.destory();
        }
        mLocationManager = null;
     }
    
    private void updateMapData() {
        //同步地图数据
    	String msg = getString(R.string.prompt_updateMapData);
		// The dialog blocks the screen until the sync reports back through either callback.
		final ProgressDialog dialog = ProgressDialog.show(NewMainActivity.this, null, msg);
    	 new SyncAPI().syncLatLngs(new RequestListener<JSONObject>() {

 			@Override
 			public void onComplete(JSONObject resp) {
 				try {
					// After fresh map data is stored, locating restarts, so the area lookups that
					// failed can run again.
					MapUtils.update(NewMainActivity.this, resp);					
					startLocation();					
					dialog.dismiss();					
				} catch (JSONException e) {					
 					// Parse and sync failures take the same path as network failures: log, toast,
 					// dismiss.
 					onException(-1, e.getMessage());
				} catch (SyncException e) {
 					onException(-1, e.getMessage());
				} 							
 			}
 			
 			@Override
 			public void onException(int error, String errorDesc) {
 				 Log.e(TAG, errorDesc);
 				 ToastUtils.makeText(NewMainActivity.this, errorDesc).show();
                 dialog.dismiss();
 			}
 		});
    }
    
    private void getNetworkData(Integer pid, Integer page,String filters) {     
        // Mode 0 needs no area data from a fix, so no request is made.
        switch (type) {
        case 0:
            break;
         default:
            startDiscovery(pid, page, filters);
        }
    }

    // 地图中心点匹配玩家
    private void startDiscovery(Integer pid, Integer page,String filters) {
        try {
            // Asks for the explore page of area pid. The filters go into the warr field, and null
            // means no filter.
            ExploreRequest request = new ExploreRequest();
            request.setPid(pid);
            request.setP(page);
            request.setWarr(filters);

            // The reply reaches mExploreListener. This fails with a null pointer if the service is
            // not yet connected.
            mExploreProxy.startDiscovery(request, mExploreListener);         
        } catch (RemoteException e) {
           e.printStackTrace();
        }
    }
    
    // 随机匹配附近玩家
    public void startDiscovery() {
    	// isRandoming makes each finished camera move hop to the next area until a reply or
    	// failure clears it.
    	isRandoming = true;
    	single_tips.setVisibility(View.INVISIBLE);
    	group_tips.setVisibility(View.INVISIBLE);
    	// Disabled here and freed again when the final camera move finishes with no pending flag.
    	groupBtn.setEnabled(false);
    	randomBtn.setEnabled(false);
        homeBtn.setEnabled(false);
    	// Clears the location marker before the flight starts.
    	aMap.clear();
        match_view.setVisibility(View.VISIBLE);
        text.setImageDrawable(getResources().getDrawable(R.drawable.index_map_fly_matching));
        text.setVisibility(View.VISIBLE);

        try {
            // Throws MissingResourceException when no map data is stored locally.
            List<ContentValues> list = MapUtils.rand(this);
            // With no map data there is nothing to fly through, so no discovery request is sent
            // and the flight is off again.
            if (list.isEmpty()) {
            	ToastUtils.makeText(this, "没有地图数据...").show();
            	isRandoming = false;
            	stopLocation();
            } else {
                mRandList = list;
                mRandIndex = 0;
                // Starts the first camera hop. The explore request with a null body then runs
                // while the map keeps hopping.
                randNext();
                mExploreProxy.startDiscovery(null, mExploreListener);
            }
        } catch (MissingResourceException e) {
        	// Missing map data triggers a sync instead of the random flight, so later camera moves
        	// must not hop through none; the buttons are free again, as after a failed locate.
        	isRandoming = false;
        	stopLocation();
        	updateMapData();
        	Log.w(TAG, "startDiscovery: " + e.getMessage());
        } catch (RemoteException e) {
           e.printStackTrace();
        }
    }
    
    private void randNext() {
        // Example with 3 areas: the index goes 0→1, 1→2, then 2→3, which the modulo turns back
        // into 0, so the flight cycles until stopped.
        ContentValues values = mRandList.get(mRandIndex++);
        float longitude = values.getAsFloat("longitude");
        float latitude = values.getAsFloat("latitude");
        // When this move finishes, onCameraChangeFinish calls randNext again while isRandoming
        // holds.
        AMapUtils.animateCamera(aMap, longitude, latitude);
 	
        mRandIndex %= mRandList.size();

    }
    
    private void cancelRandNext() {
    	// Ends hopping. The camera move already in progress still finishes and takes the
    	// non-random branch.
    	isRandoming=false;
        mRandIndex=0;
    }
    
    private void showGroupTips() {
    	// Cleared first, so the zoom started below finishes on the cameraFlag branches and frees
    	// the buttons.
    	isShowGroupTips=false;
    	match_view.setVisibility(View.INVISIBLE);
    	// The whole tips view and its more button both join the area group. A join starts only
    	// when LocalUserUtils.startActivityIfNeeded returns false.
    	group_tips.setClickable(true);
    	group_tips.setOnClickListener(new View.OnClickListener() {      		
    		    @Override
        		public void onClick(View v) {
		            if (!LocalUserUtils.startActivityIfNeeded(NewMainActivity.this)) {
		                new GroupJoinTask().execute();
		            }
                }
        	});
    	TextView title=(TextView)group_tips.findViewById(R.id.grouptips_title);
    	// The title and count come from the last explore reply, so mLastResp must be set before
    	// this runs.
    	String titleStr=MapUtils.getAreaNameById(this, mLastResp.getPid());
    	title.setText(titleStr);
    	TextView content=(TextView)group_tips.findViewById(R.id.grouptips_content);	    	
    	Integer num=mLastResp.getNumbers();   
    	// With no count from the server, the text view keeps its previous content.
    	if(num!=null){
    	content.setText(num.toString()+"人");}
    	//group_tips头像
    	ImageView imageView_01=(ImageView) group_tips.findViewById(R.id.grouptips_iamgeview_01);  
    	 ImageView imageView_02=(ImageView) group_tips.findViewById(R.id.grouptips_iamgeview_02);
    	 ImageView imageView_03=(ImageView) group_tips.findViewById(R.id.grouptips_iamgeview_03);
    	 ImageView imageView_04=(ImageView) group_tips.findViewById(R.id.grouptips_iamgeview_04);
    	 // Up to four portraits, one per profile; slots without a profile stay hidden.
    	 UIL.displayPortraits(mLastResp.getList(), imageView_01, imageView_02, imageView_03, imageView_04);
    	 //点击后
        ImageButton moreBtn=(ImageButton) group_tips.findViewById(R.id.grouptips_more);
        moreBtn.setOnClickListener(new View.OnClickListener() {
       		
		    @Override
    		public void onClick(View v) {
	            if (!LocalUserUtils.startActivityIfNeeded(NewMainActivity.this)) {
	                new GroupJoinTask().execute();
	            }
            }
    	});
        // After the tips appear, the camera zooms to level 6.2 on lastlatlng, rebuilt with x as
        // latitude and y as longitude.
        group_tips.setVisibility(View.VISIBLE); 
      //地图变换等级
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastlatlng.x, lastlatlng.y), 6.2f));
    }
    
    private void showSingleTips(final boolean btnIsShow) {
    	// btnIsShow false means the user's own location after a mode-0 fix; true means a shuffle
    	// match.
    	single_tips.setVisibility(View.VISIBLE);
    	match_view.setVisibility(View.INVISIBLE);
        single_tips.setClickable(true);
        single_tips.setOnClickListener(new View.OnClickListener() {
       		
		    @Override
    		public void onClick(View v) {		
		    	// On the user's own location (the tips without buttons) the tips open the profile;
		    	// otherwise they open a chat with the matched user.
		    	if(!btnIsShow){
		    		if(!LocalUserUtils.startActivityIfNeeded(NewMainActivity.this)){
		    			startActivity(new Intent(NewMainActivity.this,NewProfileActivity.class));
		    		}
		    	}else{
		    		doChat();	    		
		    	}		       
            }
    	});
              
        ImageView headView=(ImageView) single_tips.findViewById(R.id.singleTips_imageview);
        // CAMERA_LOCATION shows the user's own avatar, or the ghost image for guests; otherwise
        // the matched user's avatar is loaded.
        if(cameraFlag==CAMERA_LOCATION){
        	if(!LocalUserUtils.defaultUserIsGuest(this)){
	       	ProfileManager mgr = new DefaultProfileManager(this);
	   		Profile myprofile = mgr.getDefaultUserProfile();
	   		if (myprofile != null && myprofile.isValid()) {
	   			String avatar = mgr.getDefaultUserProfile().getAvatar();
	   			Drawable drawable = getResources().getDrawable(R.drawable.n_profile_selector);
	   			headView.setImageDrawable(drawable);
	   			UIL.displayPortrait(avatar, headView, drawable);
	   		} }
	   		else{
	   			headView.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_ghost02));
	   		}        	
        }else{
        	UIL.displayPortrait(mMysteryUser.getAvatar(), headView);        	
        }
        
        favoriteCheckBox=(CheckBox) single_tips.findViewById(R.id.singletips_favoriteCheckBox);      
        ImageButton rejectBtn=(ImageButton) single_tips.findViewById(R.id.singletips_rejectBtn);
        // Follow and reject apply only to a matched user, so they are hidden on the user's own
        // tips.
        if(!btnIsShow){
        	favoriteCheckBox.setVisibility(View.INVISIBLE);
        	rejectBtn.setVisibility(View.INVISIBLE);
        }else{
        	favoriteCheckBox.setVisibility(View.VISIBLE);
        	rejectBtn.setVisibility(View.VISIBLE);
        }

        // Reads the state after the click has toggled it. Checked sends a follow, unchecked an
        // unfollow.
        favoriteCheckBox.setOnClickListener(new View.OnClickListener() { 
        	    @Override
        		public void onClick(View v) {		         	       
		             updateFriendship(favoriteCheckBox.isChecked());                    
                }
        	});
               
        // Rejecting the match starts a new shuffle at once.
        rejectBtn.setOnClickListener(new View.OnClickListener() {
      	    	
		    @Override
    		public void onClick(View v) {		       
	             startShuffle();		                  
            }
    	});
         
        // This zoom's finish frees the buttons, because cameraFlag is 0 by then on both paths into
        // this method.
        aMap.animateCamera(CameraUpdateFactory.zoomIn(), 1000, null);
    }
    
    private void startShuffle() {
    	// Same flight as startDiscovery(), but it ends in a random-user request instead of an area
    	// request.
    	isRandoming = true;
    	single_tips.setVisibility(View.INVISIBLE);
    	group_tips.setVisibility(View.INVISIBLE);
    	// Resets the follow box from any earlier match, so a new match starts unfollowed.
    	if(favoriteCheckBox!=null)favoriteCheckBox.setChecked(false);
    	singleBtn.setEnabled(false);
        randomBtn.setEnabled(false);
        homeBtn.setEnabled(false);
    	aMap.clear();
        match_view.setVisibility(View.VISIBLE);
        text.setImageDrawable(getResources().getDrawable(R.drawable.index_map_fly_matching));
        text.setVisibility(View.VISIBLE);

        try {
            // Throws MissingResourceException when map data is missing, which leads to a sync
            // below.
            List<ContentValues> list = MapUtils.rand(this);
            if (list.isEmpty()) {
            	ToastUtils.makeText(this, "没有地图数据...").show();
            	// Ends the flight and frees the buttons without any request.
            	stopShuffle();
            } else {
                mRandList = list;
                mRandIndex = 0;
                randNext();
                // A new listener each time, so stopShuffle can cancel just this request's replies.
                mShuffleListener=new ShuffleListener();
                // The reply reaches ShuffleListener, which picks a user and creates the private
                // session.
                mRandomProxy.fate(mShuffleListener);
            }
        } catch (MissingResourceException e) {
        	// No shuffle without areas, so later camera moves must not hop through none; the buttons
        	// are free again, as after a failed locate.
        	isRandoming = false;
        	stopLocation();
        	updateMapData();
        	Log.w(TAG, "startDiscovery: " + e.getMessage());
        } catch (RemoteException e) {
           e.printStackTrace();
        }
    }
    
    private void stopShuffle() {
    	 // Cancelling marks the listener, so its own late replies and those of its
    	 // MUDCreateListener skip their UI steps.
    	 if (mShuffleListener != null) {
             mShuffleListener.cancel();
             mShuffleListener = null;
         }
    	 isRandoming = false;
    	 singleBtn.setEnabled(true);
         randomBtn.setEnabled(true);
         homeBtn.setEnabled(true);
         // Clears isRandoming again and resets the flight index to 0.
         cancelRandNext();
    }

	@Override
	public void onServiceConnected(ServiceBindHelper helper) {
        try {
            // Each binder is looked up by its interface class and wrapped as a proxy for calls
            // into the service.
            IBinder rbinder = helper.findBinderByName(IRandom.class);
            mRandomProxy = IRandom.Stub.asInterface(rbinder);

            IBinder ebinder = helper.findBinderByName(IWorldExplore.class);
            mExploreProxy = IWorldExplore.Stub.asInterface(ebinder);

            IBinder fbinder = helper.findBinderByName(IFriendships.class);
            mFriendshipsProxy = IFriendships.Stub.asInterface(fbinder);
        } catch (RemoteException e) {
        	Log.e(TAG, e.getMessage());
        }
	}

	@Override
	public void onServiceDisconnected(ServiceBindHelper helper) {
		// Later random or explore calls would then hit null proxies until the next connect.
		mRandomProxy = null;
		mExploreProxy = null;       
		// mMudProxy follows the connection itself and is kept for the reconnect.
	}
	
    @Override
    public void onClick(View view) {
        // Clicks from the panel, the avatar, the mode buttons, home and random all come here.
        switch (view.getId()) {
        case R.id.closeActionButton:{
           slidingUpPanelLayout.collapsePanel();
        }
            break;          
        case R.id.leftActionButton:
        	   if (!LocalUserUtils.startActivityIfNeeded(this)) {
                   startActivity(new Intent(this, NewProfileActivity.class));
                } 
            break;
        case R.id.rightActionButton:              
               startActivity(new Intent(this, ChatActivity.class));
            break;
         // The visible button switches to the other mode: pressing groupBtn selects mode 0 and
         // shows singleBtn.
         case R.id.btn_group: 
               type=0;
               singleBtn.setVisibility(View.VISIBLE);
               groupBtn.setVisibility(View.INVISIBLE);            	
        	 break;
         // Pressing singleBtn selects mode 1, which any later run treats as discovery.
         case R.id.btn_single:
        	 type=1;
			  groupBtn.setVisibility(View.VISIBLE);
			  singleBtn.setVisibility(View.INVISIBLE);
        	 break;        
         // Locates again. A request still running is reused, as startLocation explains.
         case R.id.btn_home:
        	 startLocation();
        	break;
                 
         // Mode 0 shuffles for one user; any other mode flies for an area.
         case R.id.btn_random:
            switch (type) {
             case 0:	
            	   startShuffle();        	
                 break;
              default:
            	  startDiscovery();
            	}
            break;  
       default:
        }
    }

	/**
	 * Required by the listener interface; fixes are handled by the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}
	
	// 定位后的操作
    @Override
    public void onLocationChanged(AMapLocation location) {
    	// In mode 0 the fix only marks the next camera finish to show the user's own tips.
    	if(type == 0){
    		cameraFlag=CAMERA_LOCATION;
    	}else{
    	    try {
                // Maps the province name to an area id. An unknown province or missing map data
                // throws and triggers a sync.
                int pid = MapUtils.getAreaIdByName(this, location.getProvince());
                getNetworkData(pid, 0, null);
            } catch (MissingResourceException e) {
            	// Locating stops and the map data is synced; its success calls startLocation
            	// again.
            	stopLocation();
            	updateMapData();
            	Log.w(TAG, "onLocationChanged: " + e.getMessage());
            }
    	}
    	// 自定义系统定位蓝点
        MarkerOptions markerOption = new MarkerOptions();
        // The marker stays on the map until the next aMap.clear from a locate, flight or shuffle.
        markerOption.position(new LatLng(location.getLatitude(), location.getLongitude()));
        
        // 设置自定义的定位图标
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.index_map_pin));
        // Anchors the top centre of the icon at the fix, so the pin hangs below the point.
        markerOption.anchor(0.5f, 0.0f);
   
        aMap.addMarker(markerOption);

        // 设置移动地图的动画
        AMapUtils.animateCamera(aMap, new LatLng(location.getLatitude(), location.getLongitude()));
        // Stored with latitude as x and longitude as y, the same layout updateLastLocation reads
        // back.
        PointF fixLatLng = new PointF((float)location.getLatitude(), (float)location.getLongitude());
        mLastSaveStatesManager.setLastLocation(fixLatLng, location.getCity());
        lastlatlng = fixLatLng;               
        // One fix is enough, so updates stop here, before the 10 s timeout.
        stopLocation();//停止定位 
    }

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

    //地图变量改变的操作
	@Override
	public void onCameraChange(CameraPosition position) {
	}

    //地图放大缩小结束后的操作
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		                
        // Branches are checked in a fixed order: a running flight first, then pending group tips,
        // then cameraFlag, and last freeing the buttons.
        if(isRandoming){     	
        	randNext();
        }else{
        // The matched image and mark show now; the group tips follow 500 ms later through message
        // 2.
        if(isShowGroupTips){ 
        	text.setImageDrawable(getResources().getDrawable(R.drawable.index_map_fly_matched));
            mark.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(2, 500); 
        }else{   
        // The user's own tips show, then the flag clears so the tips' zoom finish frees the
        // buttons.
        if(cameraFlag==CAMERA_LOCATION){
        	showSingleTips(false); 
        	cameraFlag=0;
        }else
        if(cameraFlag==CAMERA_MATCHED){
        	// Message 4 shows the match tips after 500 ms and clears cameraFlag.
        	mHandler.sendEmptyMessageDelayed(4, 500);
        }else{     	
        	// No step is pending, so the camera chain ended; each button disabled by locating,
        	// flights or shuffles is enabled again.
        	groupBtn.setEnabled(true);
        	randomBtn.setEnabled(true);
            homeBtn.setEnabled(true);
        }
        }
        }		
	}

	@Override
	public int[] getPadding(Object... tag) {
		// Only index 1, the top padding, is set; the other three stay 0.
		int[] padding = new int[4];
		Resources resources = getResources();
		int maxPadding = resources.getDimensionPixelSize(R.dimen.n_chatroom_space);
		int minPadding = resources.getDimensionPixelSize(R.dimen.padding);
		// Scales linearly with the panel offset. With max 40 px, min 8 px and offset 0.5:
		// (40−8)×0.5 + 8 = 24 px.
		padding[1] = (int) ((maxPadding - minPadding) * mSlideOffset) + minPadding;
		return padding;
	}

	@Override
	public void onBackPressed() {
		// When the panel is collapsed, back moves the task behind others without finishing it;
		// otherwise back collapses the panel.
		if (!slidingUpPanelLayout.isPanelExpanded() && !slidingUpPanelLayout.isPanelAnchored()) {
            moveTaskToBack(true);
        } else {
            slidingUpPanelLayout.collapsePanel();
        }
	}
	
	/**
	 * Switches the panel's top area between the small drag handle and the full action row as the
	 * panel moves.
	 */
	private class BottomPanelSlideListener extends SlidingUpPanelLayout.SimplePanelSlideListener {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            // Below full expansion the small handle returns at its collapsed height, as recorded
            // in mPanelUpActionHeightRange[0].
            if (slideOffset < 1.0f) {
                mPanelActionLayout.setVisibility(View.GONE);
                mDragButton.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams params = mPanelUpActionLayout.getLayoutParams();
                params.height = mPanelUpActionHeightRange[0];
                mPanelUpActionLayout.setLayoutParams(params);
            }

            // The current page's fragment must already be in the holder, or setUserVisibleHint is
            // called on null.
            final Fragment f = mPanelFragmentHolder.get(mPanelPager.getCurrentItem());
            mSlideOffset = slideOffset;
            // The offset is stored before the fragment is marked visible, so getPadding sees the
            // new value.
            f.setUserVisibleHint(true);
        }

		@Override
		public void onPanelExpanded(View panel) {
            // When expanded, the action row becomes the drag area, so the panel can be dragged
            // back by it.
            mPanelPager.setOnTouchListener(null);
            slidingUpPanelLayout.setEnableDragViewTouchEvents(true);
            slidingUpPanelLayout.setDragView(mPanelUpActionLayout);

            // The grow animation runs only when the handle is still shown, meaning the row is not
            // already open.
            if (mDragButton.getVisibility() == View.VISIBLE) {
                int from = mPanelUpActionLayout.getHeight();
                int to = mPanelUpActionHeightRange[1];
                int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                // Animates the height from its current value to the expanded height measured after
                // the first layout.
                ValueAnimator anim = ValueAnimator.ofInt(from, to);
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
                        // At the end the full action row replaces the handle.
                        mPanelActionLayout.setVisibility(View.VISIBLE);
                        mDragButton.setVisibility(View.GONE);
                    }
                });
                anim.start();
            }
		}

		@Override
		public void onPanelCollapsed(View panel) {
			// Collapsed, the panel is dragged by its own drag view again.
			slidingUpPanelLayout.setDragView(findViewById(R.id.dragView));
		}
	}

    private FragmentPagerAdapter buildPanelPagerAdapter() {
        // The builder fills this holder with the created fragments, which the slide listener then
        // reads by page index.
        mPanelFragmentHolder = new SparseArray<Fragment>();
        FragmentManager fm = getSupportFragmentManager();
        SimpleFragmentPagerAdapterBuilder builder = new SimpleFragmentPagerAdapterBuilder(this, fm);
        // Page 0 is the sessions list and page 1 the follows list, matching the radio tab order.
        builder.addFragment(R.string.friendships_friend, SessionsFragment.class);
        builder.addFragment(R.string.friendships_like, FollowsFragment.class);
        builder.setFragmentHolder(mPanelFragmentHolder);
        return builder.build();
    }
    
    /**
     * Builds a group thumbnail from members' avatars off the main thread, then joins the area
     * group and opens its chat.
     */
    private class GroupJoinTask extends AsyncTask<Void, Void, String> {
        
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            String msg = getString(R.string.prompt_joiningGroup);
            dialog = ProgressDialog.show(NewMainActivity.this, null, msg);
        }

		@Override
		protected String doInBackground(Void... params) {
            // The folder lies under the app's private files directory and is created on first use.
            File thumbnailDir = getFileStreamPath(FILE_DIR);
            if (!thumbnailDir.exists()) {
                thumbnailDir.mkdirs();
            }

            // The file is named after the area id, so each join of the same area writes to the
            // same file.
            String fileName = mLastResp.getPid() + ".jpg_";
            String result = thumbnailDir.getAbsolutePath() + File.separator + fileName;

            // At most 4 avatars are used. With 6 members only the first four are loaded; with 2
            // members the array has 2 entries.
            int SIZE = 4;
            int size = mLastResp.getList().size();
            if (size > SIZE) {
                size = SIZE;
            }

            Bitmap[] bmps = new Bitmap[size];
            for (int i = 0; i < size; ++i) {
                // The loads run on the background thread, one after another.
                bmps[i] = UIL.loadImageSync(mLastResp.getList().get(i).getAvatar());
            }

            int MAX = 320;
            // Combined into one 320×320 image at the path built above.
            BitmapUtils.combine(new File(result), MAX, MAX, bmps);

            // A file URI, so the session record can point at the local thumbnail.
            return "file://" + result;
		}


        @Override
        protected void onPostExecute(final String result) {
            MUDGroupRequest request = new MUDGroupRequest();
            // The area id from the last explore reply serves as the province id of the group.
            request.setProvinceid(mLastResp.getPid().toString());
            mMudProxy.joinGroup(request, new RequestListener<MUDResp>(){
                
                @Override
                public void onException(int error, String errorDesc) {
                    // The dialog is dismissed on both outcomes.
                    ToastUtils.show(NewMainActivity.this, R.string.toast_joiningGroupFailed);
                    dialog.dismiss();
                }

                @Override
                public void onComplete(MUDResp resp) {
                    String sid = resp.getMudid();
                    String titleStr = MapUtils.getAreaNameById(NewMainActivity.this, mLastResp.getPid());
                    titleStr += "群落";
                    // The public session is stored locally before the chat opens, with the area
                    // name and suffix as its title and the thumbnail as its image.
                    SessionsUtils.addPublicSession(NewMainActivity.this, sid, titleStr, result, resp.getRows());

                    Intent intent = new Intent(NewMainActivity.this, ChatActivity.class);
                    intent.putExtra(ChatActivity.EXTRA_SESSION_ID, sid);
                    intent.putExtra(ChatActivity.EXTRA_SESSION_MODE, Sessions.Directory.MODE_PUBLIC);
                    intent.putExtra(ChatActivity.EXTRA_SESSION_NAME, titleStr);
                    startActivity(intent);

                    dialog.dismiss();
                }
            });
        }

	}
    /*****************************************************
     * Make friendship
     ****************************************************/

    private IFriendships mFriendshipsProxy;
    /**
     * Created on first use and then reused, one for follows and one for unfollows.
     */
    private FollowListener mFollowListener;
    private UnfollowListener mUnfollowListener;
    
    /**
     * Acts on mMysteryUser, so it applies only after a shuffle has picked a user.
     */
    private void updateFriendship(boolean isFollow) {
        ensureFriendshipsListener(isFollow);

        try {
            // A follow is sent only when LocalUserUtils.startActivityIfNeeded returns false. When
            // it returns true no request is made and the box stays checked.
            if (isFollow && !LocalUserUtils.startActivityIfNeeded(this)) {
                FollowRequest request = new FollowRequest();
                request.setUserid(mMysteryUser.getUserid());
                mFriendshipsProxy.create(request, mFollowListener);
            } else if (!isFollow) {
                UnfollowRequest request = new UnfollowRequest();
                request.setUserid(mMysteryUser.getUserid());
                mFriendshipsProxy.destroy(request, mUnfollowListener);
            }
        } catch (RemoteException e) {
        	// A failed call puts the box back to its state before the click.
        	favoriteCheckBox.setChecked(!isFollow);
        	ToastUtils.makeText(this, e.getMessage()).show();
        }
    }

    private void ensureFriendshipsListener(boolean isFollow) {
        if (isFollow) {
            if (mFollowListener == null) {
                mFollowListener = new FollowListener();
            }
        } else {
            if (mUnfollowListener == null) {
                mUnfollowListener = new UnfollowListener();
            }
        }
    }

    /**
     * Stores the followed user locally once the server accepts the follow.
     */
    private class FollowListener extends RequestListenerAdapter {

		@Override
		public void onComplete(Bundle data) throws RemoteException {
            if (!isCancelled()) {
                FollowResp resp = new EntityWrapper(data).toEntity(FollowResp.class);
                // Code 200 counts as success; any other code in a normal reply is ignored.
                if (Integer.valueOf(200).equals(resp.getCode())) {
                	update();
                }
            }
		}

		@Override
		public void onException(int error, String desc) throws RemoteException {
            if (!isCancelled()) {
                // Error 201 is treated like success and also stores the friendship. Any other
                // error unchecks the box.
                if (error == 201) {
                    update();
                } else {
                	favoriteCheckBox.setChecked(false);
                }
            }
		}

        private void update() {
            final String uid = mMysteryUser.getUserid();
            final String nickname = mMysteryUser.getNickname();
            final String avatar = mMysteryUser.getAvatar();
            // Source 0 is passed both here and on unfollow, so both act on the same kind of entry.
            final int source = 0;
            FriendshipsUtils.create(NewMainActivity.this, uid, nickname, avatar, source);
        }
    }

    /**
     * Removes the local friendship on a 200 reply and checks the box again on failure.
     */
    private class UnfollowListener extends RequestListenerAdapter {

        @Override
        public void onComplete(Bundle data) throws RemoteException {
            if (!isCancelled()) {
                UnfollowResp resp = new EntityWrapper(data).toEntity(UnfollowResp.class);
                if (Integer.valueOf(200).equals(resp.getCode())) {
                    final String uid = mMysteryUser.getUserid();
                    final int source = 0;
                    FriendshipsUtils.destroy(NewMainActivity.this, uid, source);
                }
            }
        }

        @Override
        public void onException(int error, String desc) throws RemoteException {
            if (!isCancelled()) {
            	favoriteCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Opens a private chat with the matched user, using the session id from the last created
     * session. A hi message is flagged for it.
     */
    private void doChat() {
        if (!LocalUserUtils.startActivityIfNeeded(this)) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra(ChatActivity.EXTRA_SESSION_MODE, Sessions.Directory.MODE_PRIVATE);
            // mLastMUDResp is set before message 3, so it exists by the time the tips' chat tap
            // can run.
            intent.putExtra(ChatActivity.EXTRA_SESSION_ID, mLastMUDResp.getMudid());
            intent.putExtra(ChatActivity.EXTRA_SESSION_NAME, mMysteryUser.getNickname());
            intent.putExtra(ChatActivity.EXTRA_FIRST_UID, mMysteryUser.getUserid());
            intent.putExtra(ChatActivity.EXTRA_FIRST_AVATAR, mMysteryUser.getAvatar());
            intent.putExtra(ChatActivity.EXTRA_SAY_HI, true);
            startActivity(intent);
        }
    }
    /*****************************************************
     * Random
     ****************************************************/

    private IRandom mRandomProxy;
    private IWorldExplore mExploreProxy;
    private ShuffleListener mShuffleListener;
    private MUDResp mLastMUDResp;
    private ExploreResp mLastResp;
    private UserEx mMysteryUser;

    /**
     * Receives the random-user list for a shuffle. It ignores replies that come after stopShuffle
     * has cancelled it.
     */
    private class ShuffleListener extends RequestListenerAdapter {
        

		@Override
		public void onComplete(Bundle data) throws RemoteException {
            if (!isCancelled()) {
				FateRandomResp resp = new EntityWrapper(data).toEntity(FateRandomResp.class);
				// An empty or missing list ends the shuffle with no match.
				if (resp.getList() == null || resp.getList().isEmpty()) {
					stopShuffle();
				} else {
				    // Get the random mystery user.
					Random rnd = new Random(System.currentTimeMillis());
                    // Example: with 5 users and a draw of 12, 12 % 5 = 2 picks the third user.
                    int index = Math.abs(rnd.nextInt()) % resp.getList().size();
                    mMysteryUser = resp.getList().get(index);

                    // Save the mystery profile.
                    ContentValues values = new ContentValues();
                    // The picked profile is saved locally, so other screens can show this user.
                    values.put("uid", mMysteryUser.getUserid());
                    values.put("nickname", mMysteryUser.getNickname());
                    values.put("avatar", mMysteryUser.getAvatar());
                    values.put("signature", mMysteryUser.getSign());
                    ProfilesUtils.insertOrUpdateProfile(NewMainActivity.this, values);

                    MUDCreateRequest request = new MUDCreateRequest();
                    request.setUserid(mMysteryUser.getUserid());
                    // Type 0 is sent when the private session is created with the picked user.
                    request.setTypes(0);
                    // The create listener shares this listener's cancel state through the adapter
                    // passed in.
                    mMudProxy.create(request, new MUDCreateListener(this));
				}
            }
        }

		@Override
		public void onException(int error, String desc) throws RemoteException {
			if (!isCancelled()) {
	             stopShuffle();
	        }
		}
    }

    /**
     * Ends the shuffle: a created session shows the match, a failure stops the flight.
     */
    private class MUDCreateListener implements RequestListener<MUDResp> {

        private final RequestListenerAdapter mAdapter;

        MUDCreateListener(RequestListenerAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onComplete(MUDResp resp) {
            // Stored even after a cancel, so doChat has a session id.
            mLastMUDResp = resp;
            // Only a shuffle that is still running marks the match, via message 3 after 1000 ms.
            if (!mAdapter.isCancelled()) {
            	mHandler.sendEmptyMessageDelayed(3, 1000);
            }
            // The private session is stored locally whether or not the shuffle was cancelled.
            SessionsUtils.addPrivateSession(NewMainActivity.this, mLastMUDResp.getMudid(), 
                    mMysteryUser.getUserid(), mMysteryUser.getNickname(), mMysteryUser.getAvatar(),
                    resp.getRows());
        }

        @Override
        public void onException(int error, String desc) {
        	// A failed create stops the shuffle only while it is still running.
        	if (!mAdapter.isCancelled()) {
	            stopShuffle();
	        }
        }
    }

    /*****************************************************
     * Panel slide offset
     ****************************************************/

    private float mSlideOffset;
}

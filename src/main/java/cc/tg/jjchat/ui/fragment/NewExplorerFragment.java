/*
 * Shows a map tab that finds a nearby chat group and lets the user join it. In locate mode,
 * startLocation asks the AMap location service for one fix. onLocationChanged then maps the fix's
 * province to an area id and sends an explore request through the bound IWorldExplore service. In
 * shuffle mode, startDiscovery hops the camera through random areas until the explore reply
 * arrives. Either reply lands in mExploreListener, and makeMark then shows the area's tip and
 * avatar markers. A map tap runs GroupJoinTask, which joins that area's group through MUDProxy and
 * opens ChatActivity. The mode in flag and the shared fields mLastResp and lastlatlng tie these
 * steps together.
 */
package cc.tg.jjchat.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.database.MapUtils;
import cc.tg.jjchat.manager.LastSaveStatesManager;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.EntityWrapper;
import cc.tg.jjchat.model.mud.MUDGroupRequest;
import cc.tg.jjchat.model.mud.MUDResp;
import cc.tg.jjchat.model.world.ExploreRequest;
import cc.tg.jjchat.model.world.ExploreResp;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.net.http.SyncAPI;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.provider.SessionsUtils;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.service.interfaces.IWorldExplore;
import cc.tg.jjchat.service.proxy.MUDProxy;
import cc.tg.jjchat.ui.activity.BaseHandler;
import cc.tg.jjchat.ui.activity.ChatActivity;
import cc.tg.jjchat.ui.widget.amap.AweMapView;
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
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;
import java.util.MissingResourceException;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NewExplorerFragment extends BaseFragment implements
		View.OnClickListener, ServiceBindHelper.Callback,
		AMap.OnCameraChangeListener,AMapLocationListener,AMap.OnMarkerClickListener,
		AMap.OnMapClickListener {

	private static final String TAG = "Jiji/NewExplorerFragment";
	private static final boolean FLAG_MAP_CTRL_ENABLED = false;
	private static final boolean FLAG_MAP_GESTURE_ENABLED = false;

	/**
	 * Sent once from setupMapAndSettings so the camera moves to the saved location after the map
	 * exists.
	 */
	private static final int MSG_UPDATE_LAST_LOCATION = 0x100;
	private static final int MSG_STOP_LOCATION = 0x101;
	/**
	 * Milliseconds a location request runs before MSG_STOP_LOCATION forces it off.
	 */
	private static final int TIMEOUT_LOCATION = 10000;

	/**
	 * Set in setupMapAndSettings during onActivityCreated; every map call after that goes through
	 * it.
	 */
	private AMap mMap;
	private AweMapView mMapView;
	private ImageView mMaskView;
	private ImageView mHomeButton;
	private ImageView mShuffleButton;
	/**
	 * Non-null only while a location request is running; stopLocation sets it back to null, and
	 * startLocation only starts a request when it is null.
	 */
	private LocationManagerProxy mLocationManager;
	
	private LinearLayout groupTips;
	private TextView title,content;

	private LastSaveStatesManager mLastSaveStatesManager;
	/**
	 * Cleared after the first fix, so setUserVisibleHint starts locating automatically only until
	 * a fix has arrived.
	 */
	private boolean isFirst = true;
	/**
	 * True from startLocation until a reply, a timeout or a failed lookup; while set, onMapClick
	 * ignores taps.
	 */
	private boolean isLocationing = false;
	/**
	 * True while the camera is hopping between random areas; it blocks a second shuffle in onClick
	 * and keeps onCameraChangeFinish calling randNext.
	 */
	private boolean isShuffling = false;
	private int flag;// 0:自动定位 ， 1:手动变换
	/**
	 * Set when a shuffle reply arrives; the next onCameraChangeFinish sees it and calls makeMark,
	 * which clears it.
	 */
	private boolean isMakeMark;

	/**
	 * Random areas for the shuffle animation, each read for its "longitude" and "latitude" values;
	 * mRandIndex is the next entry to fly to.
	 */
	private List<ContentValues> mRandList;
	private int mRandIndex = 0;

	/**
	 * Latest explore reply; makeMark, onMapClick and GroupJoinTask all read the area id and member
	 * list from it.
	 */
	private ExploreResp mLastResp;
	/**
	 * Created and set up in onCreate, so it exists before any map tap can run GroupJoinTask.
	 */
	private MUDProxy mMudProxy;
	private IWorldExplore mExploreProxy;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new BaseHandler<NewExplorerFragment>(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_LAST_LOCATION:
				updateLastLocation();
				break;
			// Timeout path: the request is dropped and both buttons work again even if no fix
			// arrived.
			case MSG_STOP_LOCATION:
				stopLocation();
				mHomeButton.setEnabled(true);
				mShuffleButton.setEnabled(true);
				isLocationing = false;
				break;
			default:
				break;
			}
		}
	};

	private IRequestListener mExploreListener = new IRequestListener.Stub() {

		@Override
		public void onException(int error, String desc) throws RemoteException {
			// In locate mode nothing is reset here; the MSG_STOP_LOCATION timeout re-enables the
			// buttons. In shuffle mode the hops stop and home and the map come back at once.
			if(flag==1){
				cancelRandNext();
				mHomeButton.setEnabled(true);
				mMaskView.setVisibility(View.INVISIBLE);
			}
			ToastUtils.makeText(getActivity(),
					"随机部落信息失败！").show();
		}

		@Override
		public void onComplete(Bundle data) throws RemoteException {
			// The Bundle is unwrapped into an ExploreResp and kept as mLastResp before the mode is
			// checked, so a tap can use it in either mode.
			EntityWrapper wrapper = new EntityWrapper(data);
			ExploreResp resp = wrapper.toEntity(ExploreResp.class);
			mLastResp = resp;
			// In locate mode lastlatlng was already set from the fix, so markers can be placed at
			// once.
			if(flag == 0){
				isLocationing = false;
				makeMark();
			}else{
				// Stopping isShuffling makes the camera-finish callback of the hop in flight take
				// the isMakeMark branch instead of flying on.
				cancelRandNext();
				// The point is built with array element 1 as x and element 0 as y. It is saved
				// together with a place name: the first member's city, or the area name when the
				// list is empty.
				float[] latlng = MapUtils.getLatLngByAreaId(getActivity(), resp.getPid());
				String location = resp.getList().isEmpty()
						? MapUtils.getAreaNameById(getActivity(), resp.getPid())
						: resp.getList().get(0).getCity();
				PointF areaLatLng = new PointF(latlng[1], latlng[0]);
				mLastSaveStatesManager.setLastLocation(areaLatLng, location);
				lastlatlng = areaLatLng;
				isMakeMark=true;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The MUD proxy is set up here, once per fragment, rather than per join.
		mMudProxy = new MUDProxy(getActivity());
		mMudProxy.setup();
		mLastSaveStatesManager = new LastSaveStatesManager(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_explorer, container,
				false);

		mMapView = (AweMapView) rootView.findViewById(R.id.map);
		// The map view must get each lifecycle call the fragment gets; onResume, onPause,
		// onSaveInstanceState and onDestroyView pass them on below.
		mMapView.onCreate(savedInstanceState);

		mHomeButton = (ImageView) rootView.findViewById(R.id.homeButton);
		mHomeButton.setOnClickListener(this);
		mShuffleButton = (ImageView) rootView.findViewById(R.id.shuffleButton);
		mShuffleButton.setOnClickListener(this);

		mMaskView = (ImageView) rootView.findViewById(R.id.mask);
		mMaskView.setOnClickListener(this);
		
		groupTips = (LinearLayout) rootView.findViewById(R.id.map_grouptips);
		groupTips.setOnClickListener(this);
		
		title = (TextView) rootView.findViewById(R.id.map_grouptips_title);
		content = (TextView) rootView.findViewById(R.id.map_grouptips_content);

		return rootView;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The map must exist before setupBackend, because replies from the bound service end in
		// calls on mMap.
		setupMapAndSettings(mMapView);
		setupBackend();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the first time the tab becomes visible before any fix; later visits keep the
		// current map.
		if (isVisibleToUser && isFirst) {
			startLocation();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	
		mMapView.onResume();
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	 	super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	

	@Override
	public void onPause() {
		super.onPause();
		
		mMapView.onPause();
		
	}

	@Override
	public void onStop() {
		super.onStop();
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		stopLocation();
		mMapView.onDestroy();
		
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy while getActivity() can still be reached.
		ServiceBindHelper.instance(getActivity()).unregister(this);
		super.onDestroy();
	}

	private void setupMapAndSettings(MapView view) {
		mMap = mMapView.getMap();
		mMap.setOnCameraChangeListener(this);
		mMap.setOnMapClickListener(this);
		// The map is a fixed display: all controls and gestures are turned off, so the camera
		// moves only under code control.
		@SuppressWarnings("deprecation")
		UiSettings settings = mMap.getUiSettings();
		settings.setCompassEnabled(false);
		settings.setMyLocationButtonEnabled(false);
		settings.setScaleControlsEnabled(false);
		settings.setZoomControlsEnabled(false);
		settings.setScrollGesturesEnabled(false);
		settings.setZoomGesturesEnabled(false);
		settings.setAllGesturesEnabled(false);
		mHandler.sendEmptyMessage(MSG_UPDATE_LAST_LOCATION);
	}

	private void setupBackend() {
		// The explore service becomes reachable only once onServiceConnected sets mExploreProxy.
		ServiceBindHelper.instance(getActivity()).register(this);
	}

	private PointF lastlatlng;
	private void updateLastLocation() {
		// getLastLocation fills this point and returns the place name; an empty name means nothing
		// was saved, so the default camera is used.
		lastlatlng = new PointF();
		String location = mLastSaveStatesManager.getLastLocation(lastlatlng);
		if (TextUtils.isEmpty(location)) {
			AMapUtils.initCamera(mMap);
		} else {
			// The saved point is passed with y first and x second.
			AMapUtils.moveCamera(mMap, lastlatlng.y, lastlatlng.x);
			
		}
	}

	/**
	 * Refreshes the local area table from the server behind a blocking progress dialog, then tries
	 * locating again.
	 */
	private void updateMapData() {
		final String msg = getString(R.string.prompt_updateMapData);
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), null,
				msg);
		SyncAPI api = new SyncAPI();
		api.syncLatLngs(new RequestListener<JSONObject>() {
			@Override
			public void onException(int error, String errorDesc) {
				Log.e(TAG, errorDesc);
				ToastUtils.makeText(getActivity(), errorDesc)
						.show();
				dialog.dismiss();
			}

			@Override
			public void onComplete(JSONObject resp) {
				try {
					// A failure to parse or store the data is passed to onException above, which
					// logs it, shows it and closes the dialog.
					MapUtils.update(getActivity(), resp);
					startLocation();
					dialog.dismiss();
				} catch (JSONException e) {
					onException(-1, e.getMessage());
				} catch (SyncException e) {
					onException(-1, e.getMessage());
				}
			}
		});
	}

	public void startLocation() {
		// Mode 0 makes the explore reply and camera callbacks follow the locate path.
		flag = 0;
		isLocationing = true;
		mMaskView.setVisibility(View.INVISIBLE);
		groupTips.setVisibility(View.GONE);
		mHomeButton.setEnabled(false);
		mShuffleButton.setEnabled(false);

		// Markers from an earlier result are removed before the new search.
		mMap.clear();
		mMap.animateCamera(CameraUpdateFactory.zoomOut(), 1000, null);

		if (mLocationManager == null) {
			mLocationManager = LocationManagerProxy.getInstance(getActivity());
			// Asks the "lbs" provider for updates no more often than every 2000 ms or every 10 m;
			// the first fix stops the request anyway.
			mLocationManager.requestLocationUpdates("lbs", 2000, 10f, this);
			// This message is not cancelled when a fix arrives, so it still fires later;
			// stopLocation accepts a null manager, and the buttons are simply enabled again. A new
			// request drops an earlier request's message, so that cannot stop the new one.
			mHandler.removeMessages(MSG_STOP_LOCATION);
			mHandler.sendEmptyMessageDelayed(MSG_STOP_LOCATION, TIMEOUT_LOCATION);
		}
	}

	public void stopLocation() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
			// The proxy is destroyed and dropped, so the next startLocation gets a fresh instance.
			mLocationManager.destory();
		}
		mLocationManager = null;
	}

	public void startDiscovery() {
		// Mode 1 makes onCameraChangeFinish drive the hops and the reply take the shuffle branch.
		// The shuffle button stays enabled and is guarded by isShuffling in onClick instead.
		flag=1;
		isShuffling = true;
		mHomeButton.setEnabled(false);
		groupTips.setVisibility(View.GONE);
		mMaskView.setImageResource(R.drawable.map_frog_fly);
		mMaskView.setVisibility(View.VISIBLE);
		mMap.clear();

		try {
			List<ContentValues> list = MapUtils.rand(getActivity());
			if (list.isEmpty()) {
				ToastUtils.makeText(getActivity(), "没有地图数据...").show();
				cancelRandNext();
				mHomeButton.setEnabled(true);
			} else {
				mRandList = list;
				mRandIndex = 0;
				// The first hop starts a camera animation whose finish callback starts the next
				// hop, so the loop runs until cancelRandNext.
				randNext();
				// A null request is sent, and the server's reply picks the area.
				mExploreProxy.startDiscovery(null, mExploreListener);
			}
		} catch (MissingResourceException e) {
			// No shuffle without areas: shuffle, home and map taps work again.
			cancelRandNext();
			mHomeButton.setEnabled(true);
			updateMapData();
			Log.w(TAG, "startDiscovery: " + e.getMessage());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void randNext() {
		// The index wraps after each step; with three entries the hops go 0, 1, 2, 0 and so on.
		ContentValues values = mRandList.get((mRandIndex++));
		float longitude = values.getAsFloat("longitude");
		float latitude = values.getAsFloat("latitude");
		AMapUtils.animateCamera(mMap, longitude, latitude);
		mRandIndex %= mRandList.size();
	}
	
	private void cancelRandNext(){
		isShuffling =false;
		mRandIndex =0;
	}

	/**
	 * Locate-mode request for one area id, sent from onLocationChanged with page 0 and no filters.
	 */
	private void startDiscovery(Integer pid, Integer page, String filters) {
		try {
			ExploreRequest request = new ExploreRequest();
			request.setPid(pid);
			request.setP(page);
			request.setWarr(filters);
			mExploreProxy.startDiscovery(request, mExploreListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marker spots are stored in a field so each asynchronous avatar callback can read its own
	 * spot by index.
	 */
	private LatLng[] latLng = new LatLng[5];
	private void makeMark(){
		// The locate path re-enables both buttons; the shuffle path re-enables home and swaps the
		// mask to the landing image.
		if(flag==0){
			mHomeButton.setEnabled(true);
			mShuffleButton.setEnabled(true);
			groupTips.setVisibility(View.VISIBLE);
		}else{
			isMakeMark=false;
			mHomeButton.setEnabled(true);
			groupTips.setVisibility(View.VISIBLE);
			mMaskView.setImageResource(R.drawable.map_frog_ok);
		}

		// The tip title is the area name with a fixed suffix, and GroupJoinTask later reuses it as
		// the session name.
		String titleStr = MapUtils.getAreaNameById(getActivity(), mLastResp.getPid());
		titleStr = titleStr+"部落";
		title.setText(titleStr);
		Integer num = mLastResp.getNumbers();
		if(num!=null)content.setText(num.toString()+"人");

		final Bitmap background = BitmapFactory.decodeResource(getResources(),
				R.drawable.map_user_bg);
		// Scatter five markers randomly around the last location
		for(int i=0;i<5;i++){
			final int t = i;
			double randX = Math.random();
			double randY = Math.random();
			// Two draws pick the quadrant and two more pick offsets of up to 1.8 on each axis. For
			// example, randX 0.7 and randY 0.3 reach the last branch: x grows and y shrinks. x
			// goes into LatLng's latitude argument and y into its longitude.
			if(randX>0.5&&randY>0.5){
				latLng[i]=new LatLng(lastlatlng.x+(Math.random()*1.8), lastlatlng.y+(Math.random()*1.8));
			}else if(randX<=0.5&&randY<=0.5){
				latLng[i]=new LatLng(lastlatlng.x-(Math.random()*1.8), lastlatlng.y-(Math.random()*1.8));
			}else if(randX<=0.5&&randY>0.5){
				latLng[i]=new LatLng(lastlatlng.x-(Math.random()*1.8), lastlatlng.y+(Math.random()*1.8));
			}else{
				latLng[i]=new LatLng(lastlatlng.x+(Math.random()*1.8), lastlatlng.y-(Math.random()*1.8));
			}
			// On the last pass the camera zooms to the centre at level 6.2, framing the scattered
			// spots.
			if(i==4)mMap.animateCamera(
					CameraUpdateFactory.newLatLngZoom(
							new LatLng(lastlatlng.x, lastlatlng.y), 6.2F));
			// Reads profiles 0 to 4 as far as the response list holds them. A marker is added only
			// when its avatar loads; a missing profile or a failed or cancelled load leaves that
			// spot empty.
			if(i<mLastResp.getList().size())UIL.loadPortraitImage(mLastResp.getList().get(i).getAvatar(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Each loaded avatar is framed on the shared background image before it
					// becomes a marker icon.
					Bitmap newbitmap = combineBitmap(background, loadedImage);
					MarkerOptions markerOption = new MarkerOptions();
					markerOption.position(latLng[t]);
					markerOption.icon(BitmapDescriptorFactory.fromBitmap(newbitmap));
					mMap.addMarker(markerOption);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
				
			});
		}
	}
	
	/**
	 * Returns null if either image is null. Otherwise the output is the size of the background,
	 * with the round-cut foreground scaled into a box inset 5 px left and right, 4 px from the top
	 * and 15 px from the bottom. A 100x120 background gives the box (5,4)-(95,105).
	 */
	private static Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
		Bitmap newmap=null;
		if(background == null || foreground == null)return newmap;
		int bgWidth = background.getWidth();
		int bgHeight = background.getHeight();
		
		newmap = Bitmap.createBitmap( bgWidth, bgHeight, Bitmap.Config.ARGB_8888 );
		Paint paint=new Paint();
		paint.setAntiAlias(true);
		Canvas canvas = new Canvas( newmap );
		canvas.drawBitmap(background, 0, 0, paint );
		Rect src = new Rect(0, 0, foreground.getWidth(), foreground.getHeight());
		Rect dst = new Rect(5, 4, bgWidth-5, bgHeight-15);
		canvas.drawBitmap(cutCircleBitmap(foreground), src, dst, paint );
		canvas.save( Canvas.ALL_SAVE_FLAG );
		canvas.restore();
        return newmap;
    }
	
	/**
	 * Returns null for null input. The output is a square whose side is the larger dimension, and
	 * the source keeps only its pixels that lie under a circle of half that side, centred on the
	 * source's centre. An 80x60 source gives an 80x80 square with a circle of radius 40 at
	 * (40,30).
	 */
	public static Bitmap cutCircleBitmap(Bitmap bitmap) {
    	Bitmap newmap=null;
		if(bitmap == null)return newmap;
		int bgWidth = bitmap.getWidth();
		int bgHeight = bitmap.getHeight();
		
		newmap = Bitmap.createBitmap( bgWidth>bgHeight?bgWidth:bgHeight, bgWidth>bgHeight?bgWidth:bgHeight, Bitmap.Config.ARGB_8888 );
		Paint paint=new Paint();
		paint.setAntiAlias(true);
		Canvas canvas = new Canvas( newmap );
		canvas.drawCircle(bgWidth/2, bgHeight/2, bgWidth>bgHeight?bgWidth/2:bgHeight/2, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was drawn, which makes the cut
		// round.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));   
		canvas.drawBitmap(bitmap, 0, 0, paint );
		canvas.save( Canvas.ALL_SAVE_FLAG );
		canvas.restore();
        return newmap;
    }

	/**
	 * The mask and the group tip also register this listener, but no case matches them, so their
	 * taps do nothing here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeButton:
			// Home is disabled while a search runs, so taps cannot overlap; startLocation also
			// skips a new request while one is active.
			startLocation();
			break;
		case R.id.shuffleButton:
		if(!isShuffling)startDiscovery();
		break;
		}
	}

	@Override
	public void onServiceConnected(ServiceBindHelper helper) {
		try {
			// If the lookup fails the error is logged and mExploreProxy keeps its old value.
			IBinder ebinder = helper.findBinderByName(IWorldExplore.class);
			mExploreProxy = IWorldExplore.Stub.asInterface(ebinder);
		} catch (RemoteException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onServiceDisconnected(ServiceBindHelper helper) {
		mExploreProxy = null;
		// mMudProxy follows the connection itself and is kept for the reconnect.
	}

	@Override
	public void onCameraChange(CameraPosition position) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Camera events matter only in shuffle mode: they either advance the hop or, once the
		// reply has arrived, place the markers.
		if (flag ==1){
			if(isShuffling){
				randNext();
			}else if(isMakeMark)makeMark();
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	// 回调
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		try {
			// The fix's province must match a row in the local area table. If it does not, the
			// search is reset and the table is refreshed; updateMapData then calls startLocation
			// again.
			int id = MapUtils.getAreaIdByName(getActivity(),
					aLocation.getProvince());
			startDiscovery(id, 0, null);
		} catch (MissingResourceException e) {
			stopLocation();
			mHomeButton.setEnabled(true);
			mShuffleButton.setEnabled(true);
			isLocationing = false;
			updateMapData();
			Log.w(TAG, "onLocationChanged: " + e.getMessage());
		}

		// Update map
		MarkerOptions options = new MarkerOptions();
		options.position(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
		options.icon(BitmapDescriptorFactory.fromResource(R.drawable.discovery_labs));
		mMap.addMarker(options);
		AMapUtils.animateCamera(mMap,new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
		// The fix is kept as (latitude, longitude) in x and y; makeMark scatters its markers
		// around it.
		PointF fixLatLng = new PointF((float)aLocation.getLatitude(), (float)aLocation.getLongitude());
		mLastSaveStatesManager.setLastLocation(fixLatLng , aLocation.getCity());
		lastlatlng = fixLatLng;
		
		// Only the first fix is used: updates stop here, and isFirst stops automatic restarts.
		stopLocation();
		isFirst = false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public void onMapClick(LatLng point) {
		// Taps are ignored while a fix or shuffle is in progress or before any area was found;
		// otherwise they join the group of the area in mLastResp.
		if(isLocationing || isShuffling || mLastResp == null)return;
		new GroupJoinTask().execute();
	}

	/**
	 * Builds a group thumbnail from members' avatars off the main thread. It then joins the area's
	 * group and opens its chat as the user's one public session.
	 */
	private class GroupJoinTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			String msg = getString(R.string.prompt_joiningGroup);
			dialog = ProgressDialog.show(getActivity(), null, msg);
		}

		@Override
		protected String doInBackground(Void... params) {
			File thumbnailDir = getActivity().getFileStreamPath(
					"thumbnails");
			if (!thumbnailDir.exists()) {
				thumbnailDir.mkdirs();
			}

			// Named after the area id, so area 12 gives "thumbnails/12.jpg_" under the app's files
			// folder; joining again overwrites it.
			String thumbnailName = mLastResp.getPid() + ".jpg_";
			String thumbnail = thumbnailDir.getAbsolutePath() + File.separator
					+ thumbnailName;

			Bitmap[] bmps;

			int size = mLastResp.getList().size();
			// At most four avatars are used; six members give four images, two give two, and none
			// give an empty array.
			if (size > 4) {
				size = 4;
			}
			bmps = new Bitmap[size];
			for (int i = 0; i < size; i++) {
				bmps[i] = UIL.loadImageSync(mLastResp.getList().get(i)
						.getAvatar());
			}
			BitmapUtils.combine(new File(thumbnail),
					320, 320, bmps);
			// Returned as a file URI and stored with the session in onPostExecute.
			return "file://" + thumbnail;
		}

		@Override
		protected void onPostExecute(final String result) {
			MUDGroupRequest request = new MUDGroupRequest();
			// The group is chosen by the area id of the last explore reply.
			request.setProvinceid(mLastResp.getPid().toString());
			mMudProxy.joinGroup(request, new RequestListener<MUDResp>() {

				@Override
				public void onException(int error, String errorDesc) {
					ToastUtils.show(getActivity(),
							R.string.toast_joiningGroupFailed);
					dialog.dismiss();
				}

				@Override
				public void onComplete(MUDResp resp) {
					final ContentResolver cr = getActivity()
							.getContentResolver();
					final String where = "mode=?"
							+ " and " + "creator=?";
					final String[] whereArgs = {
							String.valueOf(Sessions.Directory.MODE_PUBLIC),
							LocalUserUtils.getDefaultUID(getActivity()) };
					// Every public session this user created is deleted before the new one is
					// added, so only the newest joined group stays.
					cr.delete(Sessions.Directory.CONTENT_URI, where, whereArgs);

					final String sid = resp.getMudid();
					final String sname = title.getText().toString();
					// The session gets the server's id, the title shown in the tip, the thumbnail
					// URI and the rows from the reply.
					SessionsUtils.addPublicSession(getActivity(), sid, sname, result,
							resp.getRows());

					Intent intent = new Intent(getActivity(), ChatActivity.class);
					intent.putExtra(ChatActivity.EXTRA_SESSION_ID, sid);
					intent.putExtra(ChatActivity.EXTRA_SESSION_MODE,
							Sessions.Directory.MODE_PUBLIC);
					intent.putExtra(ChatActivity.EXTRA_SESSION_NAME, sname);
					startActivity(intent);

					// The dialog from onPreExecute is closed on both success and failure.
					dialog.dismiss();
				}
			});
		}
	}

}

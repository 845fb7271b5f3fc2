/*
 * Runs the main map screen, which finds people to chat with and offers either a one-to-one or a
 * group chat. On the first service connection it gets a location fix and asks the explore service
 * about that province, then shows a tip over the map. A random roll instead hops the camera
 * through the areas from MapUtils.rand until the explore reply arrives, then plays a sound and
 * drops in the tip. The int flag carries intent between these asynchronous steps: 1 or 2 show
 * group or single tips, 3 or 4 mark a roll, 5 a favorite click. type chooses single (0) or group
 * (any other value) mode and is saved in the Settings preferences.
 */
package cc.tg.jjchat.ui.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.database.MapUtils;
import cc.tg.jjchat.manager.LastSaveStatesManager;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.EntityWrapper;
import cc.tg.jjchat.model.friendship.FollowRequest;
import cc.tg.jjchat.model.friendship.FollowResp;
import cc.tg.jjchat.model.friendship.UnfollowRequest;
import cc.tg.jjchat.model.friendship.UnfollowResp;
import cc.tg.jjchat.model.mud.MUDCreateRequest;
import cc.tg.jjchat.model.mud.MUDGroupRequest;
import cc.tg.jjchat.model.mud.MUDResp;
import cc.tg.jjchat.model.world.ExploreRequest;
import cc.tg.jjchat.model.world.ExploreResp;
import cc.tg.jjchat.model.world.Profile;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.net.http.SyncAPI;
import cc.tg.jjchat.provider.FriendshipsUtils;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.provider.SessionsUtils;
import cc.tg.jjchat.service.RequestListenerAdapter;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.interfaces.IFriendships;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.service.interfaces.IWorldExplore;
import cc.tg.jjchat.service.proxy.MUDProxy;
import cc.tg.jjchat.ui.activity.BaseHandler;
import cc.tg.jjchat.ui.activity.ChatActivity;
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

import java.io.File;
import java.util.List;
import java.util.MissingResourceException;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMainFragment extends BaseFragment implements ServiceBindHelper.Callback, AMapLocationListener, AMap.OnCameraChangeListener, View.OnClickListener{
	private static final String TAG = "NewMainFragment";
	private ImageButton groupBtn;
	private ImageButton singleBtn;
	private ImageButton randomBtn;
	private ImageButton homeBtn;

	private LocationManagerProxy mLocationManager;
	private View single_tips;
	private View group_tips;
	private View match_view;
	private MapView mapView;
	
	private CheckBox favoriteCheckBox;
	
	/**
	 * x is passed as the first LatLng argument (latitude) and y as the second; set by a location
	 * fix, by each explore reply and from saved state.
	 */
	private PointF lastlatlng;
	private LastSaveStatesManager mLastSaveStatesManager;

	private AMap aMap;
	private ImageView mark;
	/**
	 * Areas a roll hops through, each holding float "longitude" and "latitude" values.
	 */
	private List<ContentValues>mRandList;
	/**
	 * Last explore reply; while null, switching mode in onClick shows no tips.
	 */
	private ExploreResp mLastResp;
	/**
	 * Room made for the picked profile; doChat does nothing while it is null.
	 */
	private MUDResp mLastMUDResp;
	private Profile profile;
	/**
	 * Hops made in the current roll; a roll never ends before the third hop.
	 */
	private int count;
	private int type;
	/**
	 * Next position in mRandList, brought back into 0..size-1 after each hop.
	 */
	private int mRandIndex;
	private int flag;
	/**
	 * 0 when the last result came from a location fix, 1 when it came from a roll; only a roll's
	 * result gets the mark image back on a mode switch.
	 */
	private int location_OR_random;
	/**
	 * True while a roll waits for its explore reply; once cleared, the next finished hop from the
	 * third on ends the roll.
	 */
	private boolean isRandoming;
	private boolean randomIsSuccess;
	private boolean isLocationing;
	/**
	 * Keeps reconnects of the service from starting a new locate.
	 */
	private boolean isFirst=true;
	private MediaPlayer mPlayer;

	/**
	 * Message 0 restores the saved camera, 1 ends a locate attempt, 2 drops in the tips after a
	 * match.
	 */
	private Handler mHandler = new BaseHandler<NewMainFragment>(this) {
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
					down();
					break;
			}
		}
	};

	private MUDProxy mMudProxy;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setup runs before any create or joinGroup call made later through this proxy.
		mMudProxy=new MUDProxy(getActivity());
		mMudProxy.setup();
		mLastSaveStatesManager = new LastSaveStatesManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.new_include_main_content,container,false);
		SharedPreferences settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		// Mode defaults to single (0) when nothing has been saved.
		type=settings.getInt("type", 0);
		mapView = (MapView)rootView.findViewById(R.id.map);
		// MapView needs the fragment's lifecycle calls passed on; onCreate must come before
		// initMapSetting reads the map.
		mapView.onCreate(savedInstanceState);
		initMapSetting();
		
			groupBtn=(ImageButton)rootView.findViewById(R.id.btn_group);
			singleBtn=(ImageButton)rootView.findViewById(R.id.btn_single);
			// The visible button shows the current mode; clicking it switches to the other mode
			// and swaps which button shows.
			switch (type) {
			case 0:
				singleBtn.setVisibility(View.VISIBLE);
				groupBtn.setVisibility(View.INVISIBLE);
				break;

			default:
				groupBtn.setVisibility(View.VISIBLE);
				singleBtn.setVisibility(View.INVISIBLE);
				break;
			}
			groupBtn.setOnClickListener(this);
			singleBtn.setOnClickListener(this);
		
		randomBtn=(ImageButton)rootView.findViewById(R.id.btn_random);
		randomBtn.setOnClickListener(this);
		
		homeBtn=(ImageButton)rootView.findViewById(R.id.btn_home);
		homeBtn.setOnClickListener(this);
		
		single_tips=rootView.findViewById(R.id.single_tips);
		group_tips=rootView.findViewById(R.id.group_tips);
		match_view=rootView.findViewById(R.id.match_relativeLayout);
		mark=(ImageView)rootView.findViewById(R.id.mark_img);
		// onServiceConnected runs later and starts the first locate.
		ServiceBindHelper.instance(getActivity()).register(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		if(flag==5){//从二级页面回来，checkbox应当恢复为未点击
			favoriteCheckBox.setChecked(false);
			flag=0;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Frees the location manager before the map goes away.
		stopLocation();
		mapView.onDestroy();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		ServiceBindHelper.instance(getActivity()).unregister(this);
		// Writes the mode back so the next onCreateView restores it; commit writes synchronously.
		SharedPreferences settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("type", type);
		editor.commit();
	}

	/**
	 * Turns off every control and gesture, so the camera moves only by code; message 0 then
	 * restores the last view.
	 */
	private void initMapSetting() {
		aMap = mapView.getMap();
		aMap.setOnCameraChangeListener(this);
		UiSettings settings = aMap.getUiSettings();
		settings.setCompassEnabled(false);
		settings.setMyLocationButtonEnabled(false);
		settings.setScaleControlsEnabled(false);
		settings.setZoomControlsEnabled(false);
		settings.setScrollGesturesEnabled(false);
		settings.setZoomGesturesEnabled(false);
		settings.setAllGesturesEnabled(false);
		mHandler.sendEmptyMessage(0);
	}

	private void updateLastLocation() {
		lastlatlng = new PointF();
		// getLastLocation fills the PointF and returns the saved place text; an empty result means
		// nothing was saved, so the default camera is used.
		String lastLocation = mLastSaveStatesManager.getLastLocation(lastlatlng);
		if (TextUtils.isEmpty(lastLocation)) {
			AMapUtils.initCamera(aMap);
		}
		else {
			AMapUtils.moveCamera(aMap, lastlatlng.y, lastlatlng.x);
		}
	}

	/**
	 * Fetches fresh area coordinates under a progress dialog; on success it stores them and
	 * restarts locating, which retries the province lookup that failed.
	 */
	private void updateMapData() {
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, getString(R.string.prompt_updateMapData));
		SyncAPI api = new SyncAPI();
		api.syncLatLngs(new RequestListener<JSONObject>() {

			@Override
			public void onComplete(JSONObject json) {
				try {
					MapUtils.update(getActivity(), json);
					startLocation();
					dialog.dismiss();
				}
				catch (JSONException e) {
					// Parse and store failures take the same path as a network error: log, toast,
					// dismiss.
					onException(-1, e.getMessage());
				}
				catch (SyncException e) {
					onException(-1, e.getMessage());
				}
			}

			@Override
			public void onException(int errorCode, String errorDesc) {
				Log.e(TAG, errorDesc);
				ToastUtils.makeText(getActivity(), errorDesc).show();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Locks the mode, home and random buttons and clears old tips and markers, then waits for a
	 * fix in onLocationChanged.
	 */
	public void startLocation() {
		isLocationing=true;
		location_OR_random=0; 
		randomBtn.setEnabled(false);
		homeBtn.setEnabled(false);
		switch (type) {
		case 0:
			singleBtn.setEnabled(false);
			break;

		default:
			groupBtn.setEnabled(false);
			break;
		}
		
		if(favoriteCheckBox!=null){
			favoriteCheckBox.setChecked(false);
		}
		cleanView();
		aMap.clear();
		// Zooms out to 3.95 while waiting for a fix.
		aMap.animateCamera(CameraUpdateFactory.zoomTo(3.95f));
		// A call made while a manager already exists only resets the screen and keeps the running
		// request.
		if (mLocationManager == null) {
			mLocationManager = LocationManagerProxy.getInstance(getActivity());
			// Asks the "lbs" provider for updates every 2000 ms or 10 m.
			mLocationManager.requestLocationUpdates("lbs", 2000, 10, this);
			// Message 1 runs stopLocation, which ends the attempt after 10 s without a fix and
			// re-enables the buttons; an earlier attempt's message is dropped for it.
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessageDelayed(1, 10000);
		}
	}

	/**
	 * Called after a fix and by the timeout; a second call finds no manager and only enables the
	 * buttons again.
	 */
	public void stopLocation() {
		isLocationing=false;
		randomBtn.setEnabled(true);
		homeBtn.setEnabled(true);
		switch (type) {
		case 0:
			singleBtn.setEnabled(true);
			break;

		default:
			groupBtn.setEnabled(true);
			break;
		}
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
			mLocationManager.destory();
		}
		mLocationManager = null;
	}

	private void cleanView() {
		single_tips.setVisibility(View.INVISIBLE);
		group_tips.setVisibility(View.INVISIBLE);
		match_view.setVisibility(View.INVISIBLE);
		mark.setVisibility(View.INVISIBLE);
		mark.clearAnimation();
	}

	/**
	 * The reply goes to mExploreListener; if the call throws, the trace is printed and no tips
	 * appear.
	 */
	private void startDiscovery(Integer pid, Integer p, String warr) {
		try {
			ExploreRequest request = new ExploreRequest();
			request.setPid(pid);
			request.setP(p);
			request.setWarr(warr);
			mExploreProxy.startDiscovery(request, mExploreListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Handles every explore reply, both from a locate and from a roll, and uses flag to decide
	 * what to show.
	 */
	private IRequestListener mExploreListener = new IRequestListener.Stub() {

		@Override
		public void onComplete(Bundle data) throws RemoteException {
			EntityWrapper wrapper = new EntityWrapper(data);
			ExploreResp resp = wrapper.toEntity(ExploreResp.class);
			mLastResp = resp;
			// Uniform pick: with 4 profiles, Math.random()*4 cast to int gives 0 to 3.
			double i = Math.random() * resp.getList().size();
			profile = resp.getList().get((int) i);

			// A chat room with the picked profile is requested for each reply; doChat later uses
			// the result.
			MUDCreateRequest request=new MUDCreateRequest();
			request.setUserid(profile.getUserid());
			request.setTypes(0);
			mMudProxy.create(request, new MUDCreateListener());

			// The camera target moves to the replied area, replacing the device fix; the saved
			// place name comes from the first profile's city.
			float[] latlng = MapUtils.getLatLngByAreaId(getActivity(), resp.getPid());
			String location = resp.getList().get(0).getCity();
			PointF areaLatLng = new PointF(latlng[1], latlng[0]);
			mLastSaveStatesManager.setLastLocation(areaLatLng, location);
			lastlatlng = areaLatLng;
			switch (flag) {
			case 1:
				showGroupTips();
				break;

			case 2:
				showSingleTips();
				break;
				
			// Shows nothing here: clearing isRandoming lets onCameraChangeFinish call stopRandom
			// once a third hop has finished.
			case 3:
			case 4:
				cancelRandNext();
				randomIsSuccess=true;
				break;
				
			default:
				break;
			}
		}

		@Override
		public void onException(int error, String desc) throws RemoteException {
			cancelRandNext();
			randomIsSuccess=false;
			stopRandom();
		}
	};

	private class MUDCreateListener implements RequestListener<MUDResp>{

		@Override
		public void onComplete(MUDResp resp) {
			// Kept for doChat.
			mLastMUDResp=resp;
		}

		@Override
		public void onException(int error, String desc) {
			// No room with this match, so the tips have no chat to open.
			mLastMUDResp=null;
			ToastUtils.makeText(getActivity(), desc).show();
		}
		
	}
	/**
	 * 显示群聊提示
	 */
	private void showGroupTips() {
		group_tips.setClickable(true);
		group_tips.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!LocalUserUtils.startActivityIfNeeded(getActivity())) {
					new GroupJoinTask().execute();
				}
			}
		});
		//标题
		TextView title = (TextView) group_tips.findViewById(R.id.grouptips_title);
		// Strips the 省 and 市 characters from the area name for the title.
		String titleStr = MapUtils.getAreaNameById(getActivity(), mLastResp.getPid());
		titleStr = titleStr.replace("省", "");
		titleStr = titleStr.replace("市", "");
		title.setText(titleStr);
		
		//内容
		TextView content = (TextView) group_tips.findViewById(R.id.grouptips_content);
		Integer num = mLastResp.getNumbers();
		// When the reply has no member count, the content text keeps its old value.
		if (num != null) {
			content.setText(num.toString() + "人");
		}
			
		
		//头像
		ImageView imageView_01 = (ImageView) group_tips.findViewById(R.id.grouptips_iamgeview_01);
		ImageView imageView_02 = (ImageView) group_tips.findViewById(R.id.grouptips_iamgeview_02);
		ImageView imageView_03 = (ImageView) group_tips.findViewById(R.id.grouptips_iamgeview_03);
		ImageView imageView_04 = (ImageView) group_tips.findViewById(R.id.grouptips_iamgeview_04);

		// Up to four portraits, one per profile; slots without a profile stay hidden.
		UIL.displayPortraits(mLastResp.getList(), imageView_01, imageView_02, imageView_03, imageView_04);
		
		ImageButton moreBtn=(ImageButton)group_tips.findViewById(R.id.grouptips_more);
		// The more button joins the group just as a tap on the tip does.
		moreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!LocalUserUtils.startActivityIfNeeded(getActivity())) {
					new GroupJoinTask().execute();
				}
			}
		});
		
		group_tips.setVisibility(View.VISIBLE);
		// Zooms to 6.2, closer than the 4.95 used when a roll ends.
		aMap.animateCamera(
				CameraUpdateFactory.newLatLngZoom(
						new LatLng(lastlatlng.x, lastlatlng.y), 6.2f));
		// Back to idle, so later replies or camera moves do not redraw the tips.
		flag = 0;
	}
	
	/**
	 * Builds a group thumbnail in the background, then joins the province group and opens its
	 * public chat.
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
			File thumbnailDir = getActivity().getFileStreamPath("thumbnails");
			if (!thumbnailDir.exists()) {
				thumbnailDir.mkdirs();
			}

			// One thumbnail per province id, for example "12.jpg_" in the app's thumbnails
			// directory.
			String thumbnailName = mLastResp.getPid() + ".jpg_";
			String thumbnail = thumbnailDir.getAbsolutePath() + File.separator + thumbnailName;
			int size = mLastResp.getList().size();
			// At most four avatars: a reply with 7 profiles gives an array of 4.
			if (size > 4) {
				size = 4;
			}
			Bitmap[] bmps = new Bitmap[size];
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = UIL.loadImageSync(mLastResp.getList().get(i).getAvatar());
			}

			BitmapUtils.combine(new File(thumbnail), 320, 320, bmps);
			return "file://" + thumbnail;
		}

		@Override
		protected void onPostExecute(final String result) {
			MUDGroupRequest request = new MUDGroupRequest();
			// The group is keyed by the province id as a string.
			request.setProvinceid(mLastResp.getPid().toString());
			mMudProxy.joinGroup(request, new RequestListener<MUDResp>() {

				@Override
				public void onException(int error, String errorDesc) {
					ToastUtils.show(getActivity(), R.string.toast_joiningGroupFailed);
					dialog.dismiss();
				}

				@Override
				public void onComplete(MUDResp resp) {
					String sid = resp.getMudid();
					// Session name is the area name with 省 and 市 removed and the suffix 部落 added.
					String sname = MapUtils.getAreaNameById(getActivity(), mLastResp.getPid());
					sname = sname.replace("省", "");
					sname = sname.replace("市", "");
					sname = sname + "部落";
					// The session is stored before ChatActivity opens so the chat can find it.
					SessionsUtils.addPublicSession(getActivity(), sid, sname, result, resp.getRows());

					Intent intent = new Intent(getActivity(), ChatActivity.class);
					intent.putExtra(ChatActivity.EXTRA_SESSION_ID, sid);
					intent.putExtra(ChatActivity.EXTRA_SESSION_MODE, Sessions.Directory.MODE_PUBLIC);
					intent.putExtra(ChatActivity.EXTRA_SESSION_NAME, sname);
					startActivity(intent);
					dialog.dismiss();
				}

			});
		}

	}
	
	/**
	 * 显示单聊提示
	 */
	private void showSingleTips() {
		// The whole tip opens the private chat through doChat.
		single_tips.setClickable(true);
		single_tips.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				doChat();
			}
		});
		ImageView headView = (ImageView) single_tips.findViewById(R.id.singleTips_imageview);
		UIL.displayPortrait(profile.getAvatar(), headView);

		// Assigned only here, so favoriteCheckBox is null until single tips have been shown once;
		// the null checks elsewhere depend on this.
		favoriteCheckBox=(CheckBox)single_tips.findViewById(R.id.singletips_favoriteCheckBox);
		ImageButton rejectBtn=(ImageButton)single_tips.findViewById(R.id.singletips_rejectBtn);
		
		favoriteCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// flag 5 lets onResume untick the box when the follow step left it set.
				flag=5;
				updateFriendship(favoriteCheckBox.isChecked());
			}
		});
		rejectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rejecting this match starts a new roll in the current mode.
				switch (type) {
				case 0:
					flag=4;
					break;
				default:
					flag=3;
					break;
				}
				startRandom();
			}
		});
		single_tips.setVisibility(View.VISIBLE);
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastlatlng.x, lastlatlng.y), 6.2f));
		flag = 0;
	}

	/**
	 * 随机匹配
	 */
	private void startRandom() {//随后由onCameraChangeFinish执行方法randNext执行掷色子动画
		isRandoming=true;
		location_OR_random=1;
		if(favoriteCheckBox!=null){
			favoriteCheckBox.setChecked(false);
		}
		randomBtn.setEnabled(false);
		homeBtn.setEnabled(false);
		switch (type) {
		case 0:
			singleBtn.setEnabled(false);
			break;

		default:
			groupBtn.setEnabled(false);
			break;
		}
		cleanView();
		aMap.clear();
		aMap.animateCamera(CameraUpdateFactory.zoomTo(3.95f));
		// Shows the matching image over the map during the roll.
		ImageView text=(ImageView)match_view.findViewById(R.id.match_text);
		text.setVisibility(View.VISIBLE);
		text.setImageDrawable(getResources().getDrawable(R.drawable.index_map_fly_matching));
		match_view.setVisibility(View.VISIBLE);
		try {
			// The catch below treats MissingResourceException as missing area data and fetches it.
			List<ContentValues> list=MapUtils.rand(getActivity());
			if(list.isEmpty()){
				ToastUtils.makeText(getActivity(), "没有地图数据...").show();
			}else{
				mRandList=list;
				mRandIndex=0;
				count=0;
				// Asks the explore service without a request object, unlike the located search,
				// and starts the first hop at once.
				mExploreProxy.startDiscovery(null, mExploreListener);
				randNext();
			}
		} catch (MissingResourceException e) {
			// No roll without areas: flag 0 keeps later camera moves from hopping through none.
			flag = 0;
			updateMapData();
			Log.w(TAG, "startDiscovery: " + e.getMessage());
		} catch (RemoteException e) {
			e.printStackTrace();
			// As a failed reply: no hop starts, so the roll ends here.
			cancelRandNext();
			randomIsSuccess=false;
			stopRandom();
		}
	}

	/**
	 * Example with 3 areas: index 2 shows the third area, becomes 3, then wraps to 0.
	 */
	private void randNext() {
		count++;
		ContentValues cv=mRandList.get(mRandIndex++);
		float longitude=cv.getAsFloat("longitude");
		float latitude=cv.getAsFloat("latitude");
		AMapUtils.animateCamera(aMap, longitude, latitude);
		mRandIndex%=mRandList.size();
	}

	private void cancelRandNext() {
		isRandoming=false;
		mRandIndex=0;
	}


	/**
	 * Setting flag to 0 stops onCameraChangeFinish from hopping further.
	 */
	private void stopRandom() {
		flag=0;
		randomBtn.setEnabled(true);
		homeBtn.setEnabled(true);
		switch (type) {
			case 0:
				singleBtn.setEnabled(true);
				break;
			default:
				groupBtn.setEnabled(true);
				break;
		}
		if(randomIsSuccess){
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastlatlng.x, lastlatlng.y), 4.95f));//随机结束缩放比例，应小于地区定位比例
			ImageView text = (ImageView)match_view.findViewById(R.id.match_text);
			text.setImageDrawable(getResources().getDrawable(R.drawable.index_map_fly_matched));
			playMatchedRingtone();
			// After 800 ms message 2 runs down, which plays the drop animation.
			mHandler.sendEmptyMessageDelayed(2, 800);
		}else{
			cleanView();
		}
	}


	/**
	 * Shrinks the match view, then shows the mark with its animation and the tips for the current
	 * mode.
	 */
	private void down() {
		Animation scaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_anim);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				ImageView text=(ImageView)match_view.findViewById(R.id.match_text);
				text.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				match_view.setVisibility(View.INVISIBLE);
				mark.setVisibility(View.VISIBLE);

		        Animation forg = AnimationUtils.loadAnimation(getActivity(), R.anim.n_forg);
		        mark.startAnimation(forg);
				switch (type) {
				case 0:
					showSingleTips();
					break;
				default:
					showGroupTips();
					break;
				}
			}
		});
		match_view.startAnimation(scaleAnimation);
	}

	private void playMatchedRingtone() {
		// A previous sound still playing is released before a new player is created.
		releasePlayerIfNeeded();
		mPlayer = MediaPlayer.create(getActivity(), R.raw.matched);
		mPlayer.start();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// The player releases itself once the sound ends.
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

	private IWorldExplore mExploreProxy;
	private IFriendships mFriendshipsProxy;
	
	@Override
	public void onServiceConnected(ServiceBindHelper helper) {
		try {
			// Both service proxies come from the same helper; a RemoteException is only logged and
			// leaves the first locate unstarted.
			IBinder ebinder = helper.findBinderByName(IWorldExplore.class);
			mExploreProxy=IWorldExplore.Stub.asInterface(ebinder);
			
			IBinder fbinder = helper.findBinderByName(IFriendships.class);
			mFriendshipsProxy = IFriendships.Stub.asInterface(fbinder);
			
			// Only the first connection picks the tips for the saved mode and starts locating.
			if(isFirst){
				switch (type) {
					case 0:
						flag=2;
						break;
					default:
						flag=1;
						break;
				}
				startLocation();
				isFirst=false;
			}
		} catch (RemoteException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onServiceDisconnected(ServiceBindHelper helper) {
		mExploreProxy=null;
		// mMudProxy follows the connection itself and is kept for the reconnect.
	}

	/**
	 * Required by AMapLocationListener; only the AMapLocation overload below acts on fixes.
	 */
	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}

	/**
	 * Marks the fix, saves it, ends locating and asks the explore service about the fix's
	 * province.
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		AMapUtils.animateCamera(aMap, new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.discovery_labs));
		// Centers the icon horizontally with its top edge at the fix.
		markerOptions.anchor(0.5f, 0);
		aMap.addMarker(markerOptions);

		PointF fixLatLng = new PointF((float)aMapLocation.getLatitude(), (float)aMapLocation.getLongitude());
		mLastSaveStatesManager.setLastLocation(fixLatLng, aMapLocation.getCity());
		lastlatlng = fixLatLng;
		// Stopped before the lookup so the buttons are enabled again and the manager is freed
		// after one fix.
		stopLocation();
		try {
			// A province missing from the local area data throws and triggers updateMapData, which
			// locates again afterwards.
			int pid = MapUtils.getAreaIdByName(getActivity(), aMapLocation.getProvince());
			
			startDiscovery(pid, 0, null);
		} catch (MissingResourceException e) {
			updateMapData();
			Log.w(TAG, "onLocationChanged: " + e.getMessage());
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		if (flag == 3 || flag == 4) {
			if (count < 3) {
				randNext();
			}
			else {
				if (!isRandoming) {
					stopRandom();
				}
				else {
					randNext();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_group:
			type=0;
			singleBtn.setVisibility(View.VISIBLE);
			groupBtn.setVisibility(View.INVISIBLE);
			if (mLastResp != null) {
				cleanView();
				showSingleTips();
				// The mark is shown again only for a result from a roll, since cleanView hid it.
				if(location_OR_random==1){
					mark.setVisibility(View.VISIBLE);
					Animation forg = AnimationUtils.loadAnimation(getActivity(), R.anim.n_forg);
					mark.startAnimation(forg);
				}
			}
			break;
		case R.id.btn_single:
			type=1;
			groupBtn.setVisibility(View.VISIBLE);
			singleBtn.setVisibility(View.INVISIBLE);
			if(mLastResp != null) {
				cleanView();
				showGroupTips();
				if(location_OR_random==1){
					mark.setVisibility(View.VISIBLE);
	
			        Animation forg = AnimationUtils.loadAnimation(getActivity(), R.anim.n_forg);
			        mark.startAnimation(forg);
				}
			}
			break;
		case R.id.btn_home:
			switch (type) {
				case 0:
					flag=2;
					break;
				default:
					flag=1;
					break;
			}
			startLocation();
			break;
		case R.id.btn_random:
			switch (type) {
				case 0:
					flag=4;
					break;
				default:
					flag=3;
					break;
			}
			startRandom();
			break;
		default:
			break;
		}
	}

	private void doChat() {
		// Nothing happens when startActivityIfNeeded returns true or no room exists yet.
		if (!LocalUserUtils.startActivityIfNeeded(getActivity()) && mLastMUDResp != null) {
			SessionsUtils.addPrivateSession(getActivity(),
					mLastMUDResp.getMudid(), profile.getUserid(), profile.getNickname(),
					profile.getAvatar(), mLastMUDResp.getRows());
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra(ChatActivity.EXTRA_SESSION_MODE, Sessions.Directory.MODE_PRIVATE);
			intent.putExtra(ChatActivity.EXTRA_SESSION_ID, mLastMUDResp.getMudid());
			intent.putExtra(ChatActivity.EXTRA_SESSION_NAME, profile.getNickname());
			intent.putExtra(ChatActivity.EXTRA_FIRST_UID, profile.getUserid());
			intent.putExtra(ChatActivity.EXTRA_FIRST_AVATAR, profile.getAvatar());
			// Marks the chat as opened from a match, for a first greeting.
			intent.putExtra(ChatActivity.EXTRA_SAY_HI, true);
			startActivity(intent);
		}
	}

	private FollowListener mFollowListener;
	private UnfollowListener mUnfollowListener;

	/**
	 * Follows or unfollows the shown profile; a follow is sent only when startActivityIfNeeded
	 * returns false, so flag stays 5 otherwise.
	 */
	private void updateFriendship(boolean follow) {
		ensureFriendshipsListener(follow);
		try {
			if (follow && !LocalUserUtils.startActivityIfNeeded(getActivity())) {
				flag = 0;
				FollowRequest request = new FollowRequest();
				request.setUserid(profile.getUserid());
				mFriendshipsProxy.create(request, mFollowListener);
			} else if (!follow) {
				UnfollowRequest request = new UnfollowRequest();
				request.setUserid(profile.getUserid());
				mFriendshipsProxy.destroy(request, mUnfollowListener);
			}
		} catch (RemoteException e) {
			// A failed call puts the box back to its earlier state.
			favoriteCheckBox.setChecked(!follow);
			ToastUtils.makeText(this.getActivity(), e.getMessage()).show();
		}
	}

	/**
	 * Each listener is created once, on first use, and then reused.
	 */
	private void ensureFriendshipsListener(boolean follow) {
		if(follow){
			if (mFollowListener == null) {
				mFollowListener = new FollowListener();
			}
		}else{
			if (mUnfollowListener == null) {
				mUnfollowListener = new UnfollowListener();
			}
		}
	}

	private class FollowListener extends RequestListenerAdapter {

		@Override
		public void onComplete(Bundle data) throws RemoteException {
			// Replies are dropped once the listener reports itself cancelled.
			if (isCancelled()) return;
			EntityWrapper wrapper = new EntityWrapper(data);
			FollowResp resp = wrapper.toEntity(FollowResp.class);
			if (Integer.valueOf(200).equals(resp.getCode())) {
				update();
			}
		}

		@Override
		public void onException(int errorCode, String error) throws RemoteException {
			if (isCancelled()) return;
			// Code 201 is handled like success, so the local friendship is still stored.
			if (errorCode == 201) {
				update();
			}
			else {
				favoriteCheckBox.setChecked(false);
			}
		}

		/**
		 * Stores the followed profile in the local friendships data with source 0.
		 */
		private void update() {
			String uid = profile.getUserid();
			String screenName = profile.getNickname();
			String profileImageUrl = profile.getAvatar();
			int source = 0;
			FriendshipsUtils.create(NewMainFragment.this.getActivity(), uid, screenName, profileImageUrl, source);
		}

	}

	private class UnfollowListener extends RequestListenerAdapter {

		@Override
		public void onComplete(Bundle data) throws RemoteException {
			if (isCancelled()) return;
			EntityWrapper wrapper = new EntityWrapper(data);
			UnfollowResp resp = wrapper.toEntity(UnfollowResp.class);
			// Only code 200 removes the local friendship.
			if (Integer.valueOf(200).equals(resp.getCode())) {
				String uid = profile.getUserid();
				int source = 0;
				FriendshipsUtils.destroy(NewMainFragment.this.getActivity(), uid, source);
			}
		}

		@Override
		public void onException(int errorCode, String error) throws RemoteException {
			if (isCancelled()) return;
			// A failed unfollow ticks the box again.
			favoriteCheckBox.setChecked(true);
		}

	}
}

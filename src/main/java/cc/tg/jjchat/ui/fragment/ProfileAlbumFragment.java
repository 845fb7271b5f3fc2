/*
 * One tab of a profile screen whose tabs share a header the host positions, showing a user's album
 * photos as a grid of square cells. onCreate registers with ServiceBindHelper. Once the service
 * connects, the IUser binder is asked for the albums of the uid argument, and the reply is kept in
 * mAlbums and appended to the shared AlbumsAdapter. The outer ListView holds a placeholder header
 * sized by the host and one row that embeds a GridView on that adapter; tapping a photo opens
 * AlbumActivity at its index. Scroll events go to mScrollTabHolder tagged with this tab's
 * position.
 */
package cc.tg.jjchat.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.model.Album;
import cc.tg.jjchat.model.EntityWrapper;
import cc.tg.jjchat.model.profile.AlbumsRequest;
import cc.tg.jjchat.model.profile.AlbumsResp;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.service.interfaces.IUser;
import cc.tg.jjchat.ui.activity.AlbumActivity;
import cc.tg.jjchat.ui.widget.SquareImageView;
import cc.tg.jjchat.util.uil.UIL;

import com.kmshack.newsstand.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;

public class ProfileAlbumFragment extends ScrollTabHolderFragment implements
		AbsListView.OnScrollListener, ServiceBindHelper.Callback {

	private static final String TAG = "Jiji/ProfileAlbumFragment";
	private static final String ARG_POSITION = "position";
	private static final String ARG_UID = "uid";

	private IUser mUserProxy;
	
	private ListView mListView;
	private ArrayList<String> mListItems;
	private View placeHolderView;
	
	/**
	 * Tab index from the arguments; it goes with every forwarded scroll event so the host knows
	 * which tab scrolled.
	 */
	private int mPosition;
	private AlbumsAdapter mAdapter;
	/**
	 * Last album list received, handed to AlbumActivity on a photo tap; null until the reply
	 * arrives.
	 */
	private List<Album> mAlbums;

	public static Fragment newInstance(int position, String uid) {
		ProfileAlbumFragment f = new ProfileAlbumFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putString(ARG_UID, uid);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPosition = getArguments().getInt(ARG_POSITION);
		// Paired with unregister in onDestroy.
		ServiceBindHelper.instance(getActivity()).register(this);
	}

	@Override
	public void onServiceConnected(ServiceBindHelper helper) {
		try {
			IBinder ubinder = helper.findBinderByName(IUser.class);
			mUserProxy = IUser.Stub.asInterface(ubinder);

			AlbumsRequest request = new AlbumsRequest();
			request.setUserid(getArguments().getString(ARG_UID));
			// Failures are ignored, leaving the grid empty. On success the reply Bundle becomes an
			// AlbumsResp and its albums are appended to the adapter.
			mUserProxy.showAlbums(request, new IRequestListener.Stub() {

				@Override
				public void onException(int exception, String msg)
						throws RemoteException {
					
				}

				@Override
				public void onComplete(Bundle data) throws RemoteException {
					AlbumsResp resp = new EntityWrapper(data)
							.toEntity(AlbumsResp.class);
					mAlbums = resp.getData();
					mAdapter.addAll(resp.getData());
				}
			});
		} catch (RemoteException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.item_profile_photos_list, container,
				false);
		mListView = (ListView) v.findViewById(R.id.list_photo);
		placeHolderView = inflater.inflate(R.layout.view_header_placeholder,
				mListView, false);
		// The placeholder takes position 0 and adjustHeader sets its height, so the content row
		// is position 1. A recreated view keeps the adapter and the albums it already holds.
		mListView.addHeaderView(placeHolderView);
		if (mAdapter == null)
			mAdapter = new AlbumsAdapter(getActivity(), null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListItems = new ArrayList<String>();
		for (int i = 0; i < 1; i++)
			mListItems.add(". item - currnet page: " + (mPosition + 1));

		mListView.setOnScrollListener(this);
		// 单个条目，内嵌相册网格
		mListView.setAdapter(new BaseAdapter() {

			// The single row is inflated anew on each call, and its grid is bound to the shared
			// mAdapter, so albums added later reach the grid without touching the outer list.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_profile_albums, parent, false);
				GridView gv = (GridView)v.findViewById(R.id.grid_profile_photos);
				gv.setAdapter(mAdapter);
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// The grid position is the index into mAlbums. The list goes out as a
						// parcelable ArrayList, so mAlbums must be an ArrayList when a photo is
						// tapped.
						Intent intent = new Intent(getActivity(), AlbumActivity.class);
						intent.putExtra("cc.tg.jjchat.ui.activity.extra.START_INDEX", position);
						intent.putParcelableArrayListExtra("cc.tg.jjchat.ui.activity.extra.ALBUMS", (ArrayList<Album>)mAlbums);
						startActivity(intent);
					}
				});
				return v;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return 1;
			}
		});
	}

	/**
	 * Sets the placeholder height so the content starts below the host's header; this needs the
	 * placeholder created by onCreateView.
	 */
	public void adjustHeader(int height) {
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) placeHolderView
				.getLayoutParams();
		params.height = height;
		placeHolderView.setLayoutParams(params);
	}

	@Override
	public void adjustScroll(int scrollHeight) {
		if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
			return;
		}
		mListView.setSelectionFromTop(1, scrollHeight);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount, mPosition);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onDestroy() {
		ServiceBindHelper.instance(getActivity()).unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onServiceDisconnected(ServiceBindHelper helper) {
		mUserProxy = null;
	}

	/**
	 * Resource id 0 is passed because getView builds its own views; a null list is replaced by an
	 * empty ArrayList so addAll can grow it.
	 */
	private static class AlbumsAdapter extends ArrayAdapter<Album> {

		public AlbumsAdapter(Context context, List<Album> list) {
			super(context, 0, list == null ? new ArrayList<Album>() : list);
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New cells are square image views of profile_photo_size height, center-cropped over
			// the portrait background; recycled cells only get the new photo.
			if (convertView == null) {
				final SquareImageView view = new SquareImageView(getContext());
				int height = getContext().getResources().getDimensionPixelOffset(R.dimen.profile_photo_size);
				view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setBackgroundResource(R.drawable.portrait);
				convertView = view;
			}

			final ImageView imageView = (ImageView)convertView;
			UIL.displayPhoto(getItem(position).getAlbum(), imageView);
			return convertView;
		}

	}
}

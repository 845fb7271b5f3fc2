/*
 * One tab of the profile screen listing sex, age, city and signature as label and value rows under
 * a placeholder header. updateList may be called before or after the view exists: it stores the
 * details and rebuilds the list only once mListView is set, and onActivityCreated replays the
 * stored value. The host sizes the header with adjustHeader and positions the list with
 * adjustScroll, and it receives scroll events tagged with this tab's position.
 */
package cc.tg.jjchat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cc.tg.jjchat.R;
import cc.tg.jjchat.model.profile.ProfileResp;

import com.kmshack.newsstand.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileDetailFragment extends ScrollTabHolderFragment implements
		AbsListView.OnScrollListener {

	private static final String ARG_POSITION = "position";

	private ListView mListView;
	private int mPosition;

	/**
	 * Header row inflated from the row layout; adjustHeader sets its height.
	 */
	View placeHolderView;

	private ProfileResp mDetails;

	public static Fragment newInstance(int position) {
		ProfileDetailFragment f = new ProfileDetailFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPosition = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_datas, container,
				false);
		mListView = (ListView) v.findViewById(R.id.list_data);
		placeHolderView = inflater.inflate(R.layout.item_profile_datas,
				mListView, false);
		mListView.addHeaderView(placeHolderView);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Details given before the view existed show now; with none, only the placeholder shows.
		updateList(mDetails);
		mListView.setOnScrollListener(this);
	}

	/**
	 * When details is given there are always four rows, in the order sex, age, city, signature,
	 * and details.getData() must be non-null. Missing values show 未知, or 无 for the signature.
	 * Before the list view exists the details are only kept.
	 */
	public void updateList(ProfileResp details) {
		mDetails = details;
		if (mListView == null) {
			return;
		}
		// SimpleAdapter puts the value under "item" into tv_name and the value under "detail" into
		// tv_name_detail; a non-text value such as the Integer age is shown through its toString.
		String[] from = { "item", "detail" };
		int[] to = { R.id.tv_name, R.id.tv_name_detail };
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (details != null) {
			Map<String, Object> map;
			Integer sex = details.getData().getSex();
			if (sex != null) {
				map = new HashMap<String, Object>();
				map.put("item", "性别");
				// Only 1 reads as 男; any other non-null value reads as 女.
				map.put("detail", (sex == 1) ? "男" : "女");
				list.add(map);
			} else {
				map = new HashMap<String, Object>();
				map.put("item", "性别");
				map.put("detail", "未知");
				list.add(map);
			}
	
			Integer age = details.getData().getAge();
			if (age != null) {
				map = new HashMap<String, Object>();
				map.put("item", "年龄");
				map.put("detail", age);
				list.add(map);
			} else {
				map = new HashMap<String, Object>();
				map.put("item", "年龄");
				map.put("detail", "未知");
				list.add(map);
			}
	
			String city = details.getData().getCity();
			if (city != null) {
				map = new HashMap<String, Object>();
				map.put("item", "城市");
				map.put("detail", city);
				list.add(map);
			} else {
				map = new HashMap<String, Object>();
				map.put("item", "城市");
				map.put("detail", "未知");
				list.add(map);
			}
	
			String sign = details.getData().getSign();
			if (sign != null) {
				map = new HashMap<String, Object>();
				map.put("item", "签名");
				map.put("detail", sign);
				list.add(map);
			} else {
				map = new HashMap<String, Object>();
				map.put("item", "签名");
				map.put("detail", "无");
				list.add(map);
			}
		}
		// Each call installs a new adapter, replacing rows from any earlier call, while the header
		// stays because it belongs to the ListView.
		mListView.setAdapter(new SimpleAdapter(getActivity(), list,
				R.layout.item_profile_datas, from, to));
	}

	/**
	 * This needs the placeholder created by onCreateView.
	 */
	public void adjustHeader(int height) {
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) placeHolderView.getLayoutParams();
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
}

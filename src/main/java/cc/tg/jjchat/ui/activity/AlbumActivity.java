/*
 * Builds a full-screen black ViewPager in code, without a layout file, and feeds it the album list
 * from the intent. Each page is an ImageView created on demand and removed when the pager drops
 * it. The list is read once in onCreate and never changes, so the adapter never needs to be
 * notified.
 */
package cc.tg.jjchat.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.tg.jjchat.model.Album;
import cc.tg.jjchat.util.uil.UIL;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo viewer: one page per album, starting at EXTRA_START_INDEX. Each page shows the large
 * photo (maxalbum), or the thumbnail (album) when there is no large one.
 */
public class AlbumActivity extends BaseActivity {

	/** int, the page shown first. */
	public static final String EXTRA_START_INDEX = "cc.tg.jjchat.ui.activity.extra.START_INDEX";

	/** ArrayList of {@link Album} parcelables. */
	public static final String EXTRA_ALBUMS = "cc.tg.jjchat.ui.activity.extra.ALBUMS";

	private List<Album> mAlbums;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<Album> albums = getIntent().getParcelableArrayListExtra(EXTRA_ALBUMS);
		// A missing extra becomes an empty list, so getCount returns 0 and the pager shows no
		// pages instead of failing on null.
		mAlbums = albums == null ? new ArrayList<Album>() : albums;

		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new AlbumsPagerAdapter());
		// ViewPager clamps an index out of range to the first or last page.
		pager.setCurrentItem(getIntent().getIntExtra(EXTRA_START_INDEX, 0), false);
		setContentView(pager);
	}

	private class AlbumsPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mAlbums.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough here.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(AlbumActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Album album = mAlbums.get(position);
			// TextUtils.isEmpty treats null and empty alike, so either case falls back to the
			// thumbnail.
			String uri = TextUtils.isEmpty(album.getMaxalbum()) ? album.getAlbum() : album.getMaxalbum();
			UIL.displayImage(uri, imageView);
			// Added with MATCH_PARENT in both directions, so FIT_CENTER scales the photo to the
			// whole page.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the ImageView that instantiateItem returned, so removing it undoes that
			// earlier addView.
			container.removeView((View) object);
		}
	}
}

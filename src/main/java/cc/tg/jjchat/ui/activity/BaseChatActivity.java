/*
 * Keeps a chat list pinned to its newest entry: when scrolling stops on the last item, the list
 * auto-scrolls as items arrive, otherwise it stays put.
 */
package cc.tg.jjchat.ui.activity;

import android.view.View;
import android.widget.AbsListView;

public abstract class BaseChatActivity extends BaseActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		int sm = AbsListView.TRANSCRIPT_MODE_NORMAL;
		// With 20 items and item 19 visible, the mode becomes always-scroll.
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			sm = AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL;
		}
		if (view.getTranscriptMode() != sm)
			view.setTranscriptMode(sm);
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}

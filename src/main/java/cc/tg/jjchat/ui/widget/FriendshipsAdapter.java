/*
 * Binds rows of a friendship cursor to a layout with a nickname, a portrait and a friend marker.
 * The column indexes for avatar, nickname and other are looked up when the adapter is created and
 * again on every swapCursor, so bindView can read by index. The view holder is created lazily in
 * bindView, because newView only inflates the layout.
 */
package cc.tg.jjchat.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.util.uil.UIL;

public class FriendshipsAdapter extends CursorAdapter {

    private final LayoutInflater mInflater;
    private int mFriendMarkColumn;
    private int mAvatarColumn;
    private int mNicknameColumn;

    public FriendshipsAdapter(Context context, Cursor c) {
        super(context, c, 0);
        mInflater = LayoutInflater.from(context);
        findColumnsIfNeeded(c);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Indexes are refreshed before super.swapCursor because the superclass notifies observers
        // of the change, which can trigger bindView on the new cursor.
        findColumnsIfNeeded(newCursor);
        return super.swapCursor(newCursor);
    }

    private void findColumnsIfNeeded(Cursor c) {
        // A null cursor keeps the previous indexes. They are not used while there is no cursor,
        // since nothing is bound.
        if (null != c) {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so any
            // cursor given to this adapter must have avatar, nickname and other columns.
            mAvatarColumn = c.getColumnIndexOrThrow("avatar");
            mNicknameColumn = c.getColumnIndexOrThrow("nickname");
            mFriendMarkColumn = c.getColumnIndexOrThrow("other");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.item_friendship, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (null == holder) {
            holder = new ViewHolder();
            holder.nickname = (TextView) view.findViewById(R.id.nickname);
            holder.portrait = (ImageView) view.findViewById(R.id.portrait);
            holder.friendMark = (ImageView) view.findViewById(R.id.friendMark);
            view.setTag(holder);
        }

        holder.nickname.setText(cursor.getString(mNicknameColumn));
        UIL.displayPortrait(cursor.getString(mAvatarColumn), holder.portrait);
        final int friendship = cursor.getInt(mFriendMarkColumn);
        // Only a value of exactly 1 in the other column shows the marker. Zero, any other number,
        // or a null column value, which getInt reads as 0, hides it.
        holder.friendMark.setVisibility(friendship == 1 ? View.VISIBLE : View.GONE);

    }

    private class ViewHolder {
        TextView nickname;
        ImageView portrait;
        ImageView friendMark;
    }
}

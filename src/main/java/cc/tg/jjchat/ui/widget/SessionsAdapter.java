/*
 * Binds rows of a sessions cursor to a chat list item showing a name, a portrait, an unread count,
 * a formatted last-message time, and delete controls in edit mode. Public-mode sessions show their
 * own alias and thumbnail. Other sessions show their first member's nickname and avatar, and fetch
 * that member's profile through a UserProxy when either is missing. Subclasses decide edit mode
 * through isInEditMode. The proxy is set up with the adapter and released or recreated by
 * swapCursor.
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
import cc.tg.jjchat.model.profile.ProfileRequest;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.provider.SessionsUtils;
import cc.tg.jjchat.service.proxy.UserProxy;
import cc.tg.jjchat.util.TimeStampFormat;
import cc.tg.jjchat.util.uil.UIL;

import org.apache.http.util.TextUtils;

public abstract class SessionsAdapter extends CursorAdapter {

    private final LayoutInflater mInflater;
    private int mMaxMsgIdColumn;
    private int mLastMsgIdColumn;
    private int mLastTimestampColumn;
    private int mFirstAvatarColumn;
    private int mFirstNicknameColumn;
    private int mFirstUIDColumn;
    private int mThumbnailColumn;
    private int mAliasColumn;
    private int mModeColumn;
    private UserProxy mUserProxy;
    private int mSidColumn;

    public SessionsAdapter(Context context, Cursor c) {
        super(context, c, 0);
        mInflater = LayoutInflater.from(context);
        mUserProxy = new UserProxy(context);
        mUserProxy.setup();
        findColumnsIfNeeded(c);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // A null cursor releases the user proxy; the next cursor takes a new one.
        if (null == newCursor && mUserProxy != null) {
            mUserProxy.release();
            mUserProxy = null;
        } else if (null != newCursor && mUserProxy == null) {
            mUserProxy = new UserProxy(mContext);
            mUserProxy.setup();
        }

        // Indexes are refreshed before the superclass swaps cursors and notifies observers. Every
        // one of the ten columns must exist, or getColumnIndexOrThrow throws.
        findColumnsIfNeeded(newCursor);
        return super.swapCursor(newCursor);
    }

    private void findColumnsIfNeeded(Cursor c) {
        if (null != c) {
            mSidColumn = c.getColumnIndexOrThrow("sid");
            mModeColumn = c.getColumnIndexOrThrow("mode");
            mAliasColumn = c.getColumnIndexOrThrow("alias");
            mThumbnailColumn = c.getColumnIndexOrThrow("thumbnail");
            mFirstUIDColumn = c.getColumnIndexOrThrow("first_uid");
            mFirstNicknameColumn = c.getColumnIndexOrThrow("first_nickname");
            mFirstAvatarColumn = c.getColumnIndexOrThrow("first_avatar");
            mLastTimestampColumn = c.getColumnIndexOrThrow("last_timestamp");
            mLastMsgIdColumn = c.getColumnIndexOrThrow("last_msg_id");
            mMaxMsgIdColumn = c.getColumnIndexOrThrow("max_msg_id");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.n_item_chatroom, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (null == holder) {
            holder = new ViewHolder();
            holder.nickname = (TextView) view.findViewById(R.id.n_chatName);
            holder.portrait = (ImageView) view.findViewById(R.id.n_chatHead);
            holder.lastTimestamp = (TextView) view.findViewById(R.id.n_chatTime);
            holder.unreadCount = (TextView) view.findViewById(R.id.n_chatNums);
            holder.deleter = (ImageView) view.findViewById(R.id.n_chatDelete);
            holder.mask = (ImageView) view.findViewById(R.id.n_chatOpacity);
            view.setTag(holder);
        }

        final int mode = cursor.getInt(mModeColumn);
        // mode 1 shows the session's own alias and thumbnail, otherwise the first member's profile
        if (mode == Sessions.Directory.MODE_PUBLIC) {
            UIL.displayPortrait(cursor.getString(mThumbnailColumn), holder.portrait);
            holder.nickname.setText(cursor.getString(mAliasColumn));
        } else {
            final String firstNickname = cursor.getString(mFirstNicknameColumn);
            final String firstAvatar = cursor.getString(mFirstAvatarColumn);
            // A missing first nickname or avatar triggers a profile request for first_uid on each
            // bind. The row still shows whatever values the cursor holds for now.
            if (TextUtils.isEmpty(firstNickname) || TextUtils.isEmpty(firstAvatar)) {
                final String firstUid = cursor.getString(mFirstUIDColumn);
                requestProfile(firstUid);
            }
            holder.nickname.setText(firstNickname);
            UIL.displayPortrait(firstAvatar, holder.portrait);
        }

        final long lastMsgId = cursor.getLong(mLastMsgIdColumn);
        final long maxMsgId = cursor.getLong(mMaxMsgIdColumn);

        // The unread count is the gap between the newest message id and the last one recorded. For
        // example, max_msg_id 42 and last_msg_id 37 show "5". A result of zero or less, including
        // both columns null and read as 0, hides the badge.
        final long unreadCount = maxMsgId - lastMsgId;
        if (unreadCount <= 0) {
            holder.unreadCount.setVisibility(View.GONE);
        } else {
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(String.valueOf(unreadCount));
        }

        // isInEditMode is checked on every bind, so a subclass that switches mode has to get the
        // rows rebound, for example with notifyDataSetChanged, before the controls appear or
        // disappear.
        if (isInEditMode()) {
            final String sid = cursor.getString(mSidColumn);
            holder.deleter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this row's sid, so tapping delete removes exactly the
                    // session shown when the row was bound.
                    SessionsUtils.removeSession(context, sid);
                }
            });
            holder.deleter.setVisibility(View.VISIBLE);
            holder.mask.setVisibility(View.VISIBLE);
        } else {
            holder.deleter.setVisibility(View.GONE);
            holder.mask.setVisibility(View.GONE);
        }

        final String lastTimestamp = cursor.getString(mLastTimestampColumn);
        holder.lastTimestamp.setText(TimeStampFormat.format(context, lastTimestamp));
    }

    /**
     * Subclasses report whether the list is in edit mode. It decides whether each row shows the
     * delete button and the mask.
     */
    public abstract boolean isInEditMode();

    private class ViewHolder {
        TextView nickname;
        ImageView portrait;
        TextView lastTimestamp;
        TextView unreadCount;
        ImageView deleter;
        ImageView mask;

    }

    private void requestProfile(String uid) {
        // An empty or null uid sends nothing. The request goes to the proxy with a null second
        // argument, and the result is not handled here.
        if (!TextUtils.isEmpty(uid)) {
            final ProfileRequest request = new ProfileRequest();
            request.setUserid(uid);
            mUserProxy.showProfile(request, null);
        }
    }
}

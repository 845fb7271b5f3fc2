/*
 * Binds group member rows from a cursor with uid, nickname and avatar columns, and shows a
 * placeholder image while a portrait loads. When a member's nickname or avatar is empty, it asks a
 * UserProxy to fetch that profile. The UserProxy is created and set up in the constructor and
 * follows the cursor's lifecycle through swapCursor. Tapping a portrait opens NewProfileActivity
 * for that member's uid.
 */
package cc.tg.jjchat.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.model.profile.ProfileRequest;
import cc.tg.jjchat.service.proxy.UserProxy;
import cc.tg.jjchat.ui.activity.NewProfileActivity;
import cc.tg.jjchat.util.uil.UIL;

import org.apache.http.util.TextUtils;

public class GroupMembersAdapter extends CursorAdapter {
    private int uidColumn;
    private int nickNameColumn;
    private int avatarColumn;
    private UserProxy mUserProxy;

    public GroupMembersAdapter(Context context, Cursor c) {
        super(context, c, 0);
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
        // Indexes are refreshed before the superclass swaps cursors and notifies observers. A null
        // cursor keeps the old indexes.
        findColumnsIfNeeded(newCursor);
        return super.swapCursor(newCursor);
    }


    private void findColumnsIfNeeded(Cursor c) {
        if (null != c) {
            // Each column must exist, or getColumnIndexOrThrow throws IllegalArgumentException.
            uidColumn = c.getColumnIndexOrThrow("uid");
            nickNameColumn = c.getColumnIndexOrThrow("nickname");
            avatarColumn = c.getColumnIndexOrThrow("avatar");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.n_item_chatlist, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.portrait = (ImageView) view.findViewById(R.id.userHead);
            holder.nickname = (TextView) view.findViewById(R.id.userName);
            view.setTag(holder);
        }

        if (cursor.getPosition() == cursor.getCount()) {
            holder.line.setVisibility(View.GONE);
        }
        final String uid = cursor.getString(uidColumn);
        final String nickname = cursor.getString(nickNameColumn);
        final String avatar = cursor.getString(avatarColumn);
        // A profile request is sent on every bind while either field is empty, so scrolling past
        // an incomplete row can repeat the request.
        if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(avatar)) {
            requestProfile(uid);
        }
        holder.nickname.setText(nickname);
        UIL.displayPortrait(avatar, holder.portrait, mContext.getResources().getDrawable(R.drawable.talk_userlist_loadingpic));
        holder.portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener uses the context passed to bindView and the uid captured for this
                // row. A rebind replaces it with one for the new row.
                final Intent intent = new Intent(context, NewProfileActivity.class);
                intent.putExtra("cc.tg.jjchat.extra.uid", uid);
                context.startActivity(intent);
            }
        });
    }

    private class ViewHolder {
        TextView nickname;
        ImageView portrait;
        View line;
    }

    private void requestProfile(String uid) {
        // An empty or null uid sends nothing. Otherwise the request is passed to the proxy with a
        // null second argument, and this adapter does not handle the result.
        if (!TextUtils.isEmpty(uid)) {
            final ProfileRequest request = new ProfileRequest();
            request.setUserid(uid);
            mUserProxy.showProfile(request, null);
        }
    }

}

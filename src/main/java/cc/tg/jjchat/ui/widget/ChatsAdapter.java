/*
 * Shows a chat session's rows from a database cursor as one of three list-item layouts: system
 * tips, ordinary messages, and album shares. newView and bindView each read the row's record type
 * and content style and pick the same layout. Each bind method keeps a view holder in the view's
 * tag, fills it from the cursor's columns, and wires clicks either to profile and album screens or
 * to the registered OnItemActionListener. Column indices are looked up once per cursor and shared
 * by every bind step. A UserProxy is held while a cursor is present and is asked for any profile
 * that is missing a nickname or avatar.
 */
package cc.tg.jjchat.ui.widget;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.model.Album;
import cc.tg.jjchat.model.User;
import cc.tg.jjchat.model.profile.ProfileRequest;
import cc.tg.jjchat.provider.ProfilesUtils;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.service.proxy.UserProxy;
import cc.tg.jjchat.ui.activity.AlbumActivity;
import cc.tg.jjchat.ui.activity.NewProfileActivity;
import cc.tg.jjchat.util.ChatContentBuilder;
import cc.tg.jjchat.util.ChatLabelBuilder;
import cc.tg.jjchat.util.TimeStampFormat;
import cc.tg.jjchat.util.ToastUtils;
import cc.tg.jjchat.util.uil.UIL;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class ChatsAdapter extends CursorAdapter {
    /**
     * View type ids handed to ListView for recycling; they must stay between 0 and TYPE_COUNT - 1,
     * and a recycled view is only reused for a row of the same type, so each bind method can cast
     * the tag to its own holder class.
     */
    private static final int TYPE_SYSTEM_TIP = 0;
    private static final int TYPE_MESSAGE = 1;
    private static final int TYPE_SHARE = 2;
    private static final int TYPE_COUNT = 3;

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Compared with Sessions.Directory.MODE_PUBLIC; only public sessions show praise controls and
     * target nicknames in labels.
     */
    private final int mSessionMode;
    private final ChatLabelBuilder mLabelBuilder;
    private final ChatContentBuilder mContentBuilder;
    private UserProxy mUserProxy;

    /**
     * Cursor column indices, filled by findColumnsIfNeeded and read by every bind helper; they are
     * only valid for the cursor they were found in.
     */
    private int mMsgIdColumn;
    private int mRecordTypeColumn;
    private int mUIDColumn;
    private int mNicknameColumn;
    private int mAvatarColumn;
    private int mContentColumn;
    private int mContentTypeColumn;
    private int mTargetUIDColumn;
    private int mTimestampColumn;
    private int mPraiseStatusColumn;
    private int mPraiseListColumn;

    /**
     * Receives follow, hello and praise clicks; the click handlers call it directly, so it is
     * expected to be set before rows are clicked.
     */
    private OnItemActionListener mOnItemActionListener;

    /**
     * One listener shared by every nested grid: the praiser grids and the share album grids.
     */
    private View.OnTouchListener mGridViewTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Swallow move events so the nested grid never scrolls by itself.
            return MotionEvent.ACTION_MOVE == event.getAction();
        }
    };

    public ChatsAdapter(Context context, Cursor c, int sessionMode) {
        super(context, c, 0);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSessionMode = sessionMode;
        mLabelBuilder = new ChatLabelBuilder(context);
        mContentBuilder = new ChatContentBuilder(context);
        mUserProxy = new UserProxy(context);
        // The proxy is set up before any row is bound, because requestProfileIfNeeded calls it on
        // each message, share and newcomer tip.
        mUserProxy.setup();

        // With a null starting cursor the indices stay 0 until swapCursor supplies a real one.
        findColumnsIfNeeded(c);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // A null cursor releases the user proxy; the next cursor takes a new one.
        if (newCursor == null && mUserProxy != null) {
            mUserProxy.release();
            mUserProxy = null;
        } else if (newCursor != null && mUserProxy == null) {
            mUserProxy = new UserProxy(mContext);
            mUserProxy.setup();
        }

        // Indices are looked up again before the base class swaps, so rows bound for the new
        // cursor never use indices from the old one.
        findColumnsIfNeeded(newCursor);

        return super.swapCursor(newCursor);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if any of these eleven columns is
     * missing, so every cursor given to this adapter must supply them all. A null cursor leaves
     * the previous indices as they were.
     */
    private void findColumnsIfNeeded(Cursor newCursor) {
        if (newCursor != null) {
            mMsgIdColumn = newCursor.getColumnIndexOrThrow("msg_id");
            mRecordTypeColumn = newCursor.getColumnIndexOrThrow("record_type");
            mUIDColumn = newCursor.getColumnIndexOrThrow("uid");
            mNicknameColumn = newCursor.getColumnIndexOrThrow("nickname");
            mAvatarColumn = newCursor.getColumnIndexOrThrow("avatar");
            mContentColumn = newCursor.getColumnIndexOrThrow("content");
            mContentTypeColumn = newCursor.getColumnIndexOrThrow("content_style");
            mTargetUIDColumn = newCursor.getColumnIndexOrThrow("target_uid");
            mTimestampColumn = newCursor.getColumnIndexOrThrow("timestamp");
            mPraiseStatusColumn = newCursor.getColumnIndexOrThrow("praise_status");
            mPraiseListColumn = newCursor.getColumnIndexOrThrow("praise_list");
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // CursorAdapter.getItem moves the shared cursor to the position and returns it, so the
        // reads below are for that row.
        final Cursor cursor = (Cursor) getItem(position);
        if (null != cursor) {
            int recordType = cursor.getInt(mRecordTypeColumn);
            // This mapping must match newView and bindView: system rows use TYPE_SYSTEM_TIP,
            // incoming and outgoing rows with either share style use TYPE_SHARE, and all other
            // incoming or outgoing rows use TYPE_MESSAGE.
            switch (recordType) {
                case Sessions.Chats.RECORD_TYPE_SYSTEM:
                    return TYPE_SYSTEM_TIP;

                case Sessions.Chats.RECORD_TYPE_MSGIN:
                case Sessions.Chats.RECORD_TYPE_MSGOUT:
                    int contentType = cursor.getInt(mContentTypeColumn);
                    switch (contentType) {
                        case Sessions.Chats.CONTENT_STYLE_SHARE_1:
                        case Sessions.Chats.CONTENT_STYLE_SHARE_2:
                            return TYPE_SHARE;
                        default:
                            return TYPE_MESSAGE;
                    }
            }
        }

        return super.getItemViewType(position);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View newView = null;

        // Picks the same layout that getItemViewType reported for this row; item_chat_share and
        // item_chat_msg hold the views that ShareViewHolder and MessageViewHolder look up.
        int recordType = cursor.getInt(mRecordTypeColumn);
        switch (recordType) {
            case Sessions.Chats.RECORD_TYPE_SYSTEM:
                newView = mInflater.inflate(R.layout.item_chat_system, parent, false);
                break;

            case Sessions.Chats.RECORD_TYPE_MSGIN:
            case Sessions.Chats.RECORD_TYPE_MSGOUT:
                int contentType = cursor.getInt(mContentTypeColumn);
                switch (contentType) {
                    case Sessions.Chats.CONTENT_STYLE_SHARE_1:
                    case Sessions.Chats.CONTENT_STYLE_SHARE_2:
                        newView = mInflater.inflate(R.layout.item_chat_share, parent, false);
                        break;
                    default:
                        newView = mInflater.inflate(R.layout.item_chat_msg, parent, false);
                }
                break;
        }

        return newView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Sends the row to the bind method matching the layout chosen in newView.
        int recordType = cursor.getInt(mRecordTypeColumn);
        switch (recordType) {
            case Sessions.Chats.RECORD_TYPE_SYSTEM:
                bindSystemTipView(view, cursor);
                break;

            case Sessions.Chats.RECORD_TYPE_MSGIN:
            case Sessions.Chats.RECORD_TYPE_MSGOUT:
                int contentType = cursor.getInt(mContentTypeColumn);
                switch (contentType) {
                    case Sessions.Chats.CONTENT_STYLE_SHARE_1:
                    case Sessions.Chats.CONTENT_STYLE_SHARE_2:
                        bindShareView(view, cursor);
                        break;
                    default:
                        bindMsgInOutView(view, cursor);
                }
                break;
        }
    }

    private void bindSystemTipView(View view, Cursor cursor) {
        // The holder is made on the first bind of a view and kept in its tag, so findViewById runs
        // once per inflated view.
        SystemTipViewHolder holder = (SystemTipViewHolder) view.getTag();
        if (holder == null) {
            holder = new SystemTipViewHolder(view);
            view.setTag(holder);
        }

        holder.nickname.setText(R.string.chat_tips);
        holder.portrait.setImageResource(R.drawable.n_talk_bell);
        // The timestamp is shown or hidden from the row's uid, not from its record type.
        updateTimestampIfNeeded(holder.timestamp, cursor);

        int tipType = cursor.getInt(mContentTypeColumn);
        switch (tipType) {
            // Newcomer tip: the row's uid, nickname and avatar describe the newcomer, and the
            // follow and hello controls act on that user.
            case Sessions.Chats.CONTENT_STYLE_SYSTEM_TIP_1:
                requestProfileIfNeeded(cursor);

                final String uid = cursor.getString(mUIDColumn);
                final String avatar = cursor.getString(mAvatarColumn);
                updatePortrait(holder.newComerPortrait, uid, avatar);
                final String nickname = cursor.getString(mNicknameColumn);
                holder.content.setText(mContext.getString(R.string.system_tips_1, nickname));
                // The checkbox is reset on every bind because a recycled view may still show the
                // state from another row.
                holder.follow.setChecked(false);
                // Listeners are replaced on each bind so that the uid, nickname and avatar
                // captured here belong to the row now shown.
                holder.follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox button = (CheckBox) v;
                        // The CheckBox has already toggled when onClick runs, so isChecked() gives
                        // the new state: true asks to follow, false to unfollow.
                        mOnItemActionListener.onFriendshipAction(button, uid, button.isChecked());
                    }
                });
                holder.hello.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemActionListener.onHelloAction(uid, nickname, avatar);
                    }
                });

                holder.newComerTipLayout.setVisibility(View.VISIBLE);
                holder.tagTipLayout.setVisibility(View.GONE);
                break;

            // Tag tip: only the tag layout is shown, and the content text is cleared so text left
            // by another row does not remain.
            case Sessions.Chats.CONTENT_STYLE_SYSTEM_TIP_2:
                holder.newComerTipLayout.setVisibility(View.GONE);
                holder.tagTipLayout.setVisibility(View.VISIBLE);
                holder.content.setText("");
                break;

            default:
                // Any other tip style shows the content column as plain text with both extra
                // layouts hidden.
                holder.content.setText(cursor.getString(mContentColumn));
                holder.newComerTipLayout.setVisibility(View.GONE);
                holder.tagTipLayout.setVisibility(View.GONE);
        }
    }

    private void bindMsgInOutView(View view, Cursor cursor) {
        MessageViewHolder holder = (MessageViewHolder) view.getTag();
        if (holder == null) {
            holder = new MessageViewHolder(view);
            view.setTag(holder);
        }

        // Asks for missing sender or target profiles before the label is built; buildChatLabel
        // reads the target nickname from ProfilesUtils.
        requestProfileIfNeeded(cursor);

        // The qualifier " :" is passed to ChatLabelBuilder and joins the sender label to the
        // message text.
        holder.nickname.setText(buildChatLabel(cursor, " :"));
        holder.content.setText(buildChatContent(cursor));
        updateTimestampIfNeeded(holder.timestamp, cursor);
        updatePortrait(holder.portrait, cursor.getString(mUIDColumn), cursor.getString(mAvatarColumn));

        // In other session modes both praise parts are hidden, so a recycled view from a public
        // session shows no praise controls.
        if (mSessionMode == Sessions.Directory.MODE_PUBLIC) {
            updatePraiseThumbnail(holder.praiseThumbnail, cursor);
        } else {
            setPraiseThumbnailVisibility(holder.praiseThumbnail, View.GONE);
        }
    }

    private void bindShareView(View view, Cursor cursor) {
        ShareViewHolder holder = (ShareViewHolder) view.getTag();
        if (holder == null) {
            holder = new ShareViewHolder(view);
            view.setTag(holder);
        }


        requestProfileIfNeeded(cursor);

        // Uses the tip_shareLabel string as the qualifier instead of " :" so the label reads as a
        // share.
        holder.nickname.setText(buildChatLabel(cursor, mContext.getString(R.string.tip_shareLabel)));
        updatePortrait(holder.portrait, cursor.getString(mUIDColumn), cursor.getString(mAvatarColumn));

        updateTimestampIfNeeded(holder.timestamp, cursor);
        updateShareAlbums(holder.shareList, cursor);

        if (mSessionMode == Sessions.Directory.MODE_PUBLIC) {
            updatePraiseThumbnail(holder.praiseThumbnail, cursor);
        } else {
            setPraiseThumbnailVisibility(holder.praiseThumbnail, View.GONE);
        }
    }

    /**
     * Also sets the click listener on every bind so that a recycled portrait opens the profile of
     * the uid of the row now shown.
     */
    private void updatePortrait(ImageView portrait, final String uid, String avatar) {
        portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProfileActivity(uid);
            }
        });

        UIL.displayPortrait(avatar, portrait);
    }

    /**
     * A row with an empty uid or a uid of "0" has its timestamp hidden; for example uid "0" gives
     * GONE, while uid "42" shows the formatted timestamp column.
     */
    private void updateTimestampIfNeeded(TextView view, Cursor cursor) {
        String uid = cursor.getString(mUIDColumn);
        String timestamp = cursor.getString(mTimestampColumn);
        if (TextUtils.isEmpty(uid) || uid.equals("0")) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(TimeStampFormat.format(mContext, timestamp));
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The content column of a share row holds a JSON array parsed into Album objects. The grid's
     * adapter is the AlbumsAdapter installed by ShareViewHolder, and its items are replaced with
     * the parsed list. An empty or unparsed list hides the grid.
     */
    private void updateShareAlbums(GridView view, Cursor cursor) {
        String content = cursor.getString(mContentColumn);
        final AlbumsAdapter adapter = (AlbumsAdapter) view.getAdapter();
        final List<Album> albums = JSON.parseArray(content, Album.class);
        if (albums == null || albums.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            adapter.clear();
            adapter.addAll(albums);
            // The click opens AlbumActivity with the tapped position as its start index and the
            // whole parsed list, including albums beyond the AlbumsAdapter cap.
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mContext, AlbumActivity.class);
                    intent.putExtra("cc.tg.jjchat.ui.activity.extra.START_INDEX", position);
                    intent.putParcelableArrayListExtra("cc.tg.jjchat.ui.activity.extra.ALBUMS", (ArrayList) albums);

                    mContext.startActivity(intent);
                }
            });

            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The praise column holds a JSON array of User objects. Praisers are shown in the grid, and
     * the count appears on the praise switch. For example "[]" parses to an empty list, so the
     * grid is hidden and the switch reads "0", while three users show three portraits and "3".
     */
    private void updatePraiseThumbnail(PraiseThumbnail praiseThumbnail, Cursor cursor) {
        final PraisersAdapter adapter = (PraisersAdapter) praiseThumbnail.praiseList.getAdapter();
        String praiseList = cursor.getString(mPraiseListColumn);
        List<User> users = JSON.parseArray(praiseList, User.class);

        int praiserCount = 0;
        // Both parts are made visible first, and the grid is hidden again below if there is no one
        // to show; the switch stays visible either way.
        setPraiseThumbnailVisibility(praiseThumbnail, View.VISIBLE);
        if (users == null || users.isEmpty()) {
            praiseThumbnail.praiseList.setVisibility(View.GONE);
        } else {
            praiserCount = users.size();
            adapter.clear();
            adapter.addAll(users);
            praiseThumbnail.praiseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the user from the adapter that was just filled, so the position
                    // matches the portrait that was tapped.
                    User user = adapter.getItem(position);
                    startProfileActivity(user.getUserid());
                }
            });

            praiseThumbnail.praiseList.setVisibility(View.VISIBLE);
        }

        // msgid and status are captured at bind time; the click handler uses these values rather
        // than reading the cursor again, since the cursor may since have moved.
        final long msgid = cursor.getLong(mMsgIdColumn);
        final int status = cursor.getInt(mPraiseStatusColumn);

        // Set initial state.
        praiseThumbnail.praiseSwitch.setChecked(status == Sessions.Chats.PRAISE_STATUS_DONE);
        praiseThumbnail.praiseSwitch.setText(String.valueOf(praiserCount));
        praiseThumbnail.praiseSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row already in the done state only shows a toast; otherwise the listener gets
                // the switch and the message id and handles the praise.
                if (status == Sessions.Chats.PRAISE_STATUS_DONE) {
                    // Already praised.
                    ToastUtils.show(mContext, R.string.toast_praised);
                } else {
                    mOnItemActionListener.onPraiseAction((RadioButton) v, msgid);
                }
            }
        });
    }

    private void setPraiseThumbnailVisibility(PraiseThumbnail praiseThumbnail, int visibility) {
        praiseThumbnail.praiseList.setVisibility(visibility);
        praiseThumbnail.praiseSwitch.setVisibility(visibility);
    }

    /**
     * In public sessions the label names both sender and target when the target uid is present and
     * not "0"; in other modes the target is always passed as null. For example a public row with
     * target uid "7" looks up the nickname in profile "7", while a target uid of "0" gives a null
     * target nickname.
     */
    private CharSequence buildChatLabel(Cursor cursor, String qualifier) {
        String uid = cursor.getString(mUIDColumn);
        String nickname = cursor.getString(mNicknameColumn);
        String targetUid = cursor.getString(mTargetUIDColumn);
        String targetNickname = null;
        if (!TextUtils.isEmpty(targetUid) && !targetUid.equals("0")) {
            targetNickname = ProfilesUtils.getProfile(mContext, targetUid).getAsString("nickname");
        }

        if (mSessionMode == Sessions.Directory.MODE_PUBLIC) {
            mLabelBuilder.setChatScene(uid, nickname, targetUid, targetNickname);
        } else {
            mLabelBuilder.setChatScene(uid, nickname, null, null);
        }
        // The builder is one shared instance, so scene and qualifier are reset on each call before
        // build().
        mLabelBuilder.setQualifier(qualifier);

        return mLabelBuilder.build();
    }

    /**
     * Up to two profile requests are made per bind, and they are independent: one for the sender
     * when the cursor lacks a nickname or avatar, and one for the target when its stored profile
     * lacks either. No callback is passed, so this bind does not wait for a result.
     */
    private void requestProfileIfNeeded(Cursor cursor) {
        String uid = cursor.getString(mUIDColumn);
        String nickname = cursor.getString(mNicknameColumn);
        String avatar = cursor.getString(mAvatarColumn);
        String targetUid = cursor.getString(mTargetUIDColumn);

        ProfileRequest request;
        if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(avatar)) {
            request = new ProfileRequest();
            request.setUserid(uid);
            mUserProxy.showProfile(request, null);
        }

        // A target uid of "0" or empty is treated as no target, the same rule buildChatLabel uses.
        if (!TextUtils.isEmpty(targetUid) && !targetUid.equals("0")) {
            ContentValues params = ProfilesUtils.getProfile(mContext, targetUid);
            String targetNickname = params.getAsString("nickname");
            String avatar_t = params.getAsString("avatar");

            if (TextUtils.isEmpty(targetNickname) || TextUtils.isEmpty(avatar_t)) {
                request = new ProfileRequest();
                request.setUserid(targetUid);
                mUserProxy.showProfile(request, null);
            }
        }
    }

    /**
     * The content style is passed with the raw text so ChatContentBuilder can choose how to render
     * it; the builder is one shared instance reused for each row.
     */
    private CharSequence buildChatContent(Cursor cursor) {
        String content = cursor.getString(mContentColumn);
        int contentType = cursor.getInt(mContentTypeColumn);

        return mContentBuilder.setContent(contentType, content).build();
    }

    /**
     * Opens NewProfileActivity for the given uid; used by portrait clicks and praiser clicks.
     */
    private void startProfileActivity(String uid) {
        Intent intent = new Intent(mContext, NewProfileActivity.class);
        intent.putExtra("cc.tg.jjchat.extra.uid", uid);
        mContext.startActivity(intent);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        mOnItemActionListener = listener;
    }

    /**
     * The PraisersAdapter is installed once here so that updatePraiseThumbnail can cast
     * getAdapter() and refill it on every bind; the shared touch listener keeps drags on the outer
     * list.
     */
    private PraiseThumbnail createPraiseThumbnail(View view) {
        PraiseThumbnail praiseThumbnail = new PraiseThumbnail();
        praiseThumbnail.praiseSwitch = (RadioButton) view.findViewById(R.id.praiseSwitch);
        praiseThumbnail.praiseList = (GridView) view.findViewById(R.id.praiseList);
        praiseThumbnail.praiseList.setAdapter(new PraisersAdapter(mContext, null));
        praiseThumbnail.praiseList.setOnTouchListener(mGridViewTouchListener);

        return praiseThumbnail;
    }

    /**
     * Views common to all three layouts; each layout must contain portrait, onlineStatus, nickname
     * and timestamp, or the lookups return null.
     */
    private class ViewHolder {
        ImageView portrait;
        ImageView onlineStatus;
        TextView nickname;
        TextView timestamp;

        public ViewHolder(View view) {
            portrait = (ImageView) view.findViewById(R.id.portrait);
            onlineStatus = (ImageView) view.findViewById(R.id.onlineStatus);
            nickname = (TextView) view.findViewById(R.id.nickname);
            timestamp = (TextView) view.findViewById(R.id.timestamp);

            // The online status is hidden by default.
            onlineStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for item_chat_system, covering the newcomer tip layout with its follow and hello
     * controls and the tag tip layout.
     */
    private class SystemTipViewHolder extends ViewHolder {
        TextView content;
        LinearLayout newComerTipLayout;
        CheckBox follow;
        ImageView hello;
        ImageView newComerPortrait;
        LinearLayout tagTipLayout;
        Button addTag;
        TextView addTagTip;
        GridView followList;

        public SystemTipViewHolder(View view) {
            super(view);
            content = (TextView) view.findViewById(R.id.content);
            newComerTipLayout = (LinearLayout) view.findViewById(R.id.newComerTipLayout);
            follow = (CheckBox) view.findViewById(R.id.follow);
            hello = (ImageView) view.findViewById(R.id.hello);
            newComerPortrait = (ImageView) view.findViewById(R.id.newComerPotrait);
            tagTipLayout = (LinearLayout) view.findViewById(R.id.tagTipLayout);
            addTag = (Button) view.findViewById(R.id.addTag);
            addTagTip = (TextView) view.findViewById(R.id.addTagTip);
            followList = (GridView) view.findViewById(R.id.followList);
        }
    }

    /**
     * The praise switch and the praiser grid, which updatePraiseThumbnail and
     * setPraiseThumbnailVisibility always handle together.
     */
    private class PraiseThumbnail {
        RadioButton praiseSwitch;
        GridView praiseList;
    }

    private class MessageViewHolder extends ViewHolder {
        TextView content;
        PraiseThumbnail praiseThumbnail;

        public MessageViewHolder(View view) {
            super(view);
            portrait = (ImageView) view.findViewById(R.id.portrait);
            onlineStatus = (ImageView) view.findViewById(R.id.onlineStatus);
            nickname = (TextView) view.findViewById(R.id.nickname);
            timestamp = (TextView) view.findViewById(R.id.timestamp);
            content = (TextView) view.findViewById(R.id.content);

            praiseThumbnail = createPraiseThumbnail(view);
        }
    }

    private class ShareViewHolder extends ViewHolder {
        GridView shareList;
        PraiseThumbnail praiseThumbnail;

        public ShareViewHolder(View view) {
            super(view);
            portrait = (ImageView) view.findViewById(R.id.portrait);
            onlineStatus = (ImageView) view.findViewById(R.id.onlineStatus);
            nickname = (TextView) view.findViewById(R.id.nickname);
            timestamp = (TextView) view.findViewById(R.id.timestamp);

            shareList = (GridView) view.findViewById(R.id.shareList);
            // The adapter is installed once per holder, so updateShareAlbums can cast getAdapter.
            // The touch listener keeps drags on the outer list.
            shareList.setAdapter(new AlbumsAdapter(mContext, null));
            shareList.setOnTouchListener(mGridViewTouchListener);

            praiseThumbnail = createPraiseThumbnail(view);
        }
    }

    /**
     * Implemented by the screen that hosts the list; the adapter only reports clicks and passes
     * the clicked view so the handler can update it.
     */
    public interface OnItemActionListener {
        void onFriendshipAction(CheckBox view, String uid, boolean isFollowAction);

        void onHelloAction(String uid, String nickname, String avatar);

        void onPraiseAction(RadioButton view, long msgid);
    }

    /**
     * Album grid for share rows. getCount caps the items shown at the explore_album_max resource,
     * so if it were 3, a share of 5 albums would show 3 while all 5 stay in the list.
     */
    private static class AlbumsAdapter extends ArrayAdapter<Album> {
        private int mAlbumMax;

        public AlbumsAdapter(Context context, List<Album> albums) {
            super(context, 0, albums == null ? new ArrayList<Album>() : albums);
            mAlbumMax = context.getResources().getInteger(R.integer.explore_album_max);
        }

        @Override
        public int getCount() {
            return super.getCount() > mAlbumMax ? mAlbumMax : super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New cells are square images of height discovery_listItem_albumSize, cropped to fill;
            // recycled cells are reused and only their photo is replaced.
            if (convertView == null) {
                SquareImageView imageView = new SquareImageView(getContext());
                int width = AbsListView.LayoutParams.MATCH_PARENT;
                int height = getContext().getResources().getDimensionPixelOffset(R.dimen.discovery_listItem_albumSize);
                imageView.setLayoutParams(new AbsListView.LayoutParams(width , height));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                convertView = imageView;
            }

            ImageView imageView = (ImageView) convertView;
            UIL.displayPhoto(getItem(position).getAlbum(), imageView);

            return convertView;
        }
    }

    /**
     * Praiser grid showing each user's avatar in a small square cell sized portraitSize_small;
     * unlike AlbumsAdapter it has no cap on the count.
     */
    private static class PraisersAdapter extends ArrayAdapter<User> {
        public PraisersAdapter(Context context, List<User> users) {
            super(context, 0, users == null ? new ArrayList<User>() : users);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                SquareImageView imageView = new SquareImageView(getContext());
                int width = AbsListView.LayoutParams.MATCH_PARENT;
                int height = getContext().getResources().getDimensionPixelOffset(R.dimen.portraitSize_small);

                imageView.setLayoutParams(new AbsListView.LayoutParams(width , height));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                convertView = imageView;
            }

            ImageView imageView = (ImageView) convertView;
            UIL.displayPhoto(getItem(position).getAvatar(), imageView);

            return convertView;
        }
    }
}

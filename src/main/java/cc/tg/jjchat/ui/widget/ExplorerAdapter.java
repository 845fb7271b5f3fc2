/*
 * Shows a list of user profiles where each row has a portrait, nickname, city, an online indicator
 * and a small grid of album photos. getView inflates or recycles a row, caches its child views in
 * a ViewHolder, then bindView fills them from the Profile at that position. Each row owns one
 * AlbumsAdapter, created with the row, which bindView refills whenever the row is rebound. Tapping
 * the portrait opens NewProfileActivity for that user. Tapping an album cell opens AlbumActivity
 * with the full album list and the tapped index.
 */
package cc.tg.jjchat.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.model.Album;
import cc.tg.jjchat.model.world.Profile;
import cc.tg.jjchat.ui.activity.AlbumActivity;
import cc.tg.jjchat.ui.activity.NewProfileActivity;
import cc.tg.jjchat.util.uil.UIL;

import java.util.ArrayList;
import java.util.List;

public class ExplorerAdapter extends ArrayAdapter<Profile> {

    private final LayoutInflater mInflater;

    public ExplorerAdapter(Context context, List<Profile> profiles) {
        // A null profile list is replaced by a new empty ArrayList, so the adapter starts with
        // zero rows and later add or clear calls work on a mutable list.
        super(context, 0, null == profiles ? new ArrayList<Profile>() : profiles);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Profile getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row's views and its album grid adapter are created only once, when a new row is
        // inflated. Recycled rows reuse the holder stored in the view's tag.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.list_item_discovery, parent, false);
            holder = new ViewHolder();
            holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
            holder.onlineState = (ImageView) convertView.findViewById(R.id.onlineState);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.albums = (GridView) convertView.findViewById(R.id.albums);
            // The grid starts empty because the null list becomes a new ArrayList. bindView later
            // fills it with clear and addAll for whichever profile the row shows.
            holder.albums.setAdapter(new AlbumsAdapter(getContext(), null));
            holder.albums.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for ACTION_MOVE stops move events from reaching the grid's
                    // own touch handling, so a drag over the thumbnails does not scroll the nested
                    // grid. Down and up events are not consumed, so item clicks still reach the
                    // grid.
                    return (MotionEvent.ACTION_MOVE == event.getAction());
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindView(holder, position);

        // The height is set back to WRAP_CONTENT on every bind, so a recycled row is measured
        // again from the content it now shows.
        final ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        convertView.setLayoutParams(params);

        return convertView;
    }

    private void bindView(ViewHolder holder, int position) {
        // The click listeners below capture this profile and its album list. Rebinding the row
        // replaces them, so a recycled row never opens the profile it showed before.
        final Profile profile = getItem(position);
        UIL.displayPortrait(profile.getAvatar(), holder.portrait);
        holder.portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NewProfileActivity.class);
                intent.putExtra("cc.tg.jjchat.extra.uid", profile.getUserid());
                getContext().startActivity(intent);
            }
        });
        holder.nickname.setText(profile.getNickname());
        holder.location.setText(profile.getCity());

        final Integer status = profile.getStatus();
        // Comparing through Integer.equals avoids unboxing, so a null status does not throw. A
        // status of exactly 3 hides the indicator, and any other value, including null, shows it.
        if (Integer.valueOf(3).equals(status)) {
            holder.onlineState.setVisibility(View.GONE);
        } else {
            holder.onlineState.setVisibility(View.VISIBLE);
        }

        final AlbumsAdapter adapter = (AlbumsAdapter) holder.albums.getAdapter();
        final List<Album> albums = profile.getAlbums();
        // A null or empty album list only hides the grid and leaves the adapter's previous
        // contents in place. Those contents are replaced the next time a profile with albums is
        // bound.
        if (null == albums || albums.isEmpty()) {
            holder.albums.setVisibility(View.GONE);
        } else {
            adapter.clear();
            adapter.addAll(albums);
            holder.albums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getContext(), AlbumActivity.class);
                    // The position is an index into the full album list, which is passed whole.
                    // Because the grid shows the list's first entries in order, the tapped cell
                    // and the start index match.
                    intent.putExtra("cc.tg.jjchat.ui.activity.extra.START_INDEX", position);
                    // The raw cast requires getAlbums to return an ArrayList. Any other List
                    // implementation would throw ClassCastException when the cell is tapped.
                    intent.putParcelableArrayListExtra("cc.tg.jjchat.ui.activity.extra.ALBUMS", (ArrayList) albums);
                    getContext().startActivity(intent);
                }
            });
            holder.albums.setVisibility(View.VISIBLE);
        }
    }

    private static class ViewHolder {
        ImageView portrait;
        TextView nickname;
        TextView location;
        ImageView onlineState;
        GridView albums;
    }

    /**
     * Album thumbnail adapter used inside one list row. It caps the number of visible cells and
     * builds its square image cells in code, without a layout file.
     */
    private static class AlbumsAdapter extends ArrayAdapter<Album> {

        private int mAlbumMax;

        public AlbumsAdapter(Context context, List<Album> albums) {
            super(context, 0, null == albums ? new ArrayList<Album>() : albums);
            mAlbumMax = context.getResources().getInteger(R.integer.explore_album_max);
        }

        @Override
        public int getCount() {
            // Caps the visible cells at the explore_album_max resource value. For example, with 7
            // albums and a maximum of 4, the first four albums show and the rest are skipped.
            return super.getCount() > mAlbumMax ? mAlbumMax : super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                // The cell spans the grid column's width, and its height comes from the
                // discovery_listItem_albumSize dimension. CENTER_CROP fills the cell without
                // distorting the image.
                SquareImageView iv = new SquareImageView(getContext());
                int size = getContext().getResources().getDimensionPixelOffset(R.dimen.discovery_listItem_albumSize);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
                iv.setLayoutParams(params);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView = iv;
            }

            ImageView iv = (ImageView) convertView;
            final Album album = getItem(position);
            UIL.displayPhoto(album.getAlbum(), iv);

            return convertView;
        }
    }
}

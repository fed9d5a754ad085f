/*
 * Binds MediaItem2 rows for either the audio list or the video list, highlighting the row whose
 * component and screen ids match AppState's mediaController. Clicking a row releases the
 * controller, loads that row's media and metadata, and starts the player. selectRow then records
 * the position and redraws this list. If the stored current media type was the other kind, it also
 * redraws the other tab's adapter so only one row stays highlighted across both tabs.
 * onCreateViewHolder and onBindViewHolder simply call inflateRow and bindRow.
 */
package com.dortevel.master.media;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.MediaItemHolder> {

    public ArrayList<MediaItem2> items;
    Context context;
    AudioListFragment audioFragment;
    VideoListFragment videoFragment;
    /**
     * Read once when the adapter is constructed, so a later toolbar colour change appears only in
     * a new adapter.
     */
    int themeColor = AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor());
    public String mediaType;
    public int selectedPosition = -1;
    String overlayIcon = "";


    /**
     * A type equal to "audio", ignoring case, selects audio mode; any other value selects video.
     * The fragment is cast to the matching class, so passing the wrong kind throws
     * ClassCastException.
     */
    public MediaListAdapter(String type, Object fragment, ArrayList<MediaItem2> items, Context context) {
        this.context = context;
        this.items = items;
        if (type.equalsIgnoreCase("audio")) {
            mediaType = "audio";
            audioFragment = (AudioListFragment) fragment;
            // The overlay glyph, drawn with the theme's icon typeface on the playing row.
            overlayIcon = "\ueab0";
        } else {
            mediaType = "video";
            videoFragment = (VideoListFragment) fragment;
            overlayIcon = "\ueab1";
        }
    }

    /**
     * getItemViewType returns the position, so viewType here is the row's position and only row 0
     * gets the extra top margin.
     */
    public MediaListAdapter.MediaItemHolder inflateRow(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_screen_list_row, parent, false);
        if (viewType == 0) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            p.topMargin = (int) AppState.getInstance().mainActivity.getResources().getDimension(R.dimen.dimension_2);
            itemView.setLayoutParams(p);
        }
        return new MediaListAdapter.MediaItemHolder(itemView);
    }

    public void bindRow(MediaListAdapter.MediaItemHolder holder, final int position) {
        final MediaItem2 item = items.get(position);
        // A row counts as selected only when a controller exists and both its component id and
        // screen id match the controller's. The stored selectedPosition is not used for this.
        if (AppState.getInstance().mediaController != null && item.componentId == AppState.getInstance().mediaController.getComponentId() && item.screenId == AppState.getInstance().mediaController.getScreenId()) {
            holder.selectionBar.setVisibility(View.VISIBLE);
            holder.overlayView.setVisibility(View.VISIBLE);
            if (AppState.getInstance().mediaController.getPlayer() != null)
                AppState.getInstance().mediaController.setHeading(items.get(position).heading);
        } else {
            holder.selectionBar.setVisibility(View.INVISIBLE);
            holder.overlayView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing when there is no controller.
                if (AppState.getInstance().mediaController == null)
                    return;
                AppState.getInstance().mediaController.release();
                // Audio rows show their artwork in MediaActivity and set the total duration. Video
                // rows hide the image and reset the time text to 00:00.
                if (items.get(position).type.equals("audio")) {
                    AppState.getInstance().mediaController.setMediaType("audio");
                    AppState.getInstance().mediaController.setComponentId(item.componentId);
                    AppState.getInstance().mediaController.setScreenId(item.screenId);
                    AppState.getInstance().mediaController.setMediaUri(Uri.parse(item.mediaUrl), true);
                    MediaActivity.getInstance().setImageVisibility(View.VISIBLE);
                    MediaActivity.getInstance().setImage(items.get(position).artworkUrl);
                    AppState.getInstance().mediaController.setArtworkUrl(items.get(position).artworkUrl);
                    AppState.getInstance().mediaController.initPlayer();
                    AppState.getInstance().mediaController.setHeading(item.heading);
                    AppState.getInstance().mediaController.setTotalTimeText(item.totalDuration);
                } else {
                    AppState.getInstance().mediaController.setTotalTimeText("00:00");
                    // The player is released again if it exists, after the release at the start of
                    // the click.
                    if (AppState.getInstance().mediaController != null && AppState.getInstance().mediaController.getPlayer() != null) {
                        AppState.getInstance().mediaController.release();
                    }
                    AppState.getInstance().mediaController.setMediaType("video");
                    AppState.getInstance().mediaController.setComponentId(item.componentId);
                    AppState.getInstance().mediaController.setScreenId(item.screenId);
                    AppState.getInstance().mediaController.setMediaUri(Uri.parse(item.mediaUrl), true);
                    MediaActivity.getInstance().setImageVisibility(View.GONE);
                    AppState.getInstance().mediaController.initPlayer();
                    AppState.getInstance().mediaController.setHeading(item.heading);
                }
                // Uses the position captured when the row was bound.
                selectRow(view, position);
            }
        });
        holder.titleView.setText(items.get(position).heading);
        // An empty artwork URL falls back to a bundled resource URI.
        if (!items.get(position).artworkUrl.isEmpty())
            holder.albumArt.setImageURI(items.get(position).artworkUrl);
        else
            holder.albumArt.setImageURI("res:///2131230901");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Giving each position its own view type means RecyclerView never reuses a holder for a
     * different position, and it lets inflateRow recognise row 0.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(MediaListAdapter.MediaItemHolder holder, int i) {
        bindRow(holder, i);
    }

    @Override
    public MediaListAdapter.MediaItemHolder onCreateViewHolder(ViewGroup parent, int i) {
        return inflateRow(parent, i);
    }

    /**
     * Records the position and redraws this list. If the saved media type was the other kind, that
     * list's adapter is redrawn too so its highlight clears. The saved type is then set to this
     * adapter's type.
     */
    public void selectRow(View view, int position) {
        selectedPosition = position;
        this.notifyDataSetChanged();
        if (mediaType.equals("audio")) {
            if (AppState.getInstance().appPreferences.getCurrentMediaType().equals("video") && VideoListFragment.getInstance() != null && VideoListFragment.getInstance().getAdapter() != null)
                VideoListFragment.getInstance().getAdapter().notifyDataSetChanged();
            AppState.getInstance().appPreferences.setCurrentMediaType("audio");
        } else if (mediaType.equals("video")) {
            if (AppState.getInstance().appPreferences.getCurrentMediaType().equals("audio") && AudioListFragment.getInstance() != null && AudioListFragment.getInstance().getAdapter() != null)
                AudioListFragment.getInstance().getAdapter().notifyDataSetChanged();
            AppState.getInstance().appPreferences.setCurrentMediaType("video");
        }
    }

    /**
     * Styling is applied once when the holder is created: the theme colour on the selection bar
     * and overlay, and the icon typeface and glyph on the overlay.
     */
    public class MediaItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public SimpleDraweeView albumArt;
        public View selectionBar;
        public TextView overlayView;

        public MediaItemHolder(final View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.media_screen_name_field);
            selectionBar = itemView.findViewById(R.id.media_screen_selection_bar);
            selectionBar.setBackgroundColor(themeColor);
            overlayView = (TextView) itemView.findViewById(R.id.media_screen_album_art_overlay);
            overlayView.setTextColor(themeColor);
            overlayView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
            overlayView.setText(overlayIcon);
            albumArt = (SimpleDraweeView) itemView.findViewById(R.id.media_screen_album_art);
        }
    }
}

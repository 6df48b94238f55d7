package com.dorretec.soundsnip.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.analytics.AnalyticsApplication;
import com.dorretec.soundsnip.analytics.AnalyticsEvents;
import com.dorretec.soundsnip.analytics.AnalyticsTracker;
import com.dorretec.soundsnip.soundfile.SoundFile;
import com.dorretec.soundsnip.soundfile.SoundFileManager;
import com.dorretec.soundsnip.helpers.FileShareUtils;
import com.dorretec.soundsnip.storage.audio.DurationLoader;
import com.dorretec.soundsnip.storage.prefs.SnipStats;
import com.dorretec.soundsnip.ui.dialogs2.RenameDialog;
import com.dorretec.soundsnip.ui.views.SoundListView;
import com.dorretec.soundsnip.util.FormatUtils;

import java.io.File;

/**
 * An adapter to interface the snip records to the application interface.
 */
public class SoundListAdapter extends BaseAdapter {
    /**
     * Cached in the row view's tag so recycled rows skip the findViewById lookups.
     */
    static class SoundItemViewHolder {
        ImageButton moreActionsButton;
        ImageButton renameButton;
        ImageButton shareButton;
        ImageButton playPauseButton;
        ImageButton shazamButton;
        TextView titleText;
        TextView durationText;
        TextView dateText;
    }

    private RenameDialog renameDialog;

    private LayoutInflater inflater;

    private SoundFileManager snipRepository;

    private SoundListView listView;

    private Context context;
    private AnalyticsTracker analyticsTracker;

    /**
     * Create a sound files adapter for the provided directory
     *
     * @param context       A service or activity context.
     * @param listView      A reference to the list view to be modified.
     * @param musicLocation A file path for the root of the songs' directory.
     */
    public SoundListAdapter(Context context, SoundListView listView, String musicLocation) {
        snipRepository = new SoundFileManager(musicLocation, context);
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
        this.context = context;

        // Get a reference to the analytics tracker
        Context appContext = context.getApplicationContext();
        // The tracker may stay null. trackInteraction logs and skips events in that case.
        if (appContext != null) {
            AnalyticsApplication analyticsApplication = (AnalyticsApplication) appContext;
            analyticsTracker = analyticsApplication.getTracker();
        }
    }

    /**
     * Return the number of files
     *
     * @return the number of files in the list
     */
    @Override
    public int getCount() {
        return snipRepository.getCount();
    }

    /**
     * Return the document file at the given position.
     *
     * @param position the position of the requested element
     * @return the document file at that position
     */
    @Override
    public Object getItem(int position) {
        return snipRepository.getFile(position);
    }

    /**
     * Return the ID of the item at the given position.
     *
     * @param position The position of the requested element
     * @return The id of the item at that position
     */
    @Override
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * Provide the inflated data for each document in the list.
     *
     * @param position     The position of the displayed element.
     * @param convertView  The view element to be returned
     * @param viewGroupRef A reference to the parent view group.
     * @return The filled view element.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroupRef) {
        // Listeners are rebound on every call because recycled rows carry listeners from earlier
        // positions.
        final SoundFile snip = snipRepository.getFile(position);

        // Inflate item views if they are not created yet.
        SoundItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_soundfile, viewGroupRef, false);

            viewHolder = new SoundItemViewHolder();
            viewHolder.moreActionsButton = (ImageButton) convertView.findViewById(R.id.moreActionsButton);
            viewHolder.shareButton = (ImageButton) convertView.findViewById(R.id.shareButton);
            viewHolder.renameButton = (ImageButton) convertView.findViewById(R.id.renameButton);
            viewHolder.playPauseButton = (ImageButton) convertView.findViewById(R.id.playPauseButton);
            viewHolder.shazamButton = (ImageButton) convertView.findViewById(R.id.shazamButton);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.titleSoundFile);
            viewHolder.durationText = (TextView) convertView.findViewById(R.id.durationSoundFile);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.dateHeader);
            convertView.setTag(viewHolder);
        }

        // Read back for both freshly inflated and recycled rows.
        viewHolder = (SoundItemViewHolder) convertView.getTag();

        final ImageButton morePopupButton = viewHolder.moreActionsButton;
        // The row position is stored on the button. onPopupItemSelected reads it back to find the
        // snip.
        morePopupButton.setTag(position);

        // When clicked, show a popup with the menu
        morePopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        });

        // Configure the share button
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The snip is looked up by position at click time, not the one bound here.
                shareSnip((SoundFile) getItem(position));
            }
        });

        // Configure the rename button
        viewHolder.renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog((SoundFile) getItem(position));
            }
        });

        // Configure the play/pause button click behavior
        viewHolder.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundFile soundFile = (SoundFile) getItem(position);
                // Status 1 means the snip is playing
                if (soundFile.getStatus() == 1) {
                    listView.refreshPlayback();
                } else {
                    playSnip(soundFile);
                }
            }
        });

        // replace removes every ".wav" occurrence in the name, not just the extension.
        viewHolder.titleText.setText(snip.getName().replace(".wav", ""));

        // Load the duration label and status and apply proper styling
        if (snip.getDuration() == -1) {
            viewHolder.durationText.setText(R.string.info_loading);
            DurationLoadCallback callback = new DurationLoadCallback(snip);
            DurationLoader.computeDurationAsync(snip.getFile(), callback);
        } else {
            viewHolder.durationText.setText(FormatUtils.formatDuration(snip.getDuration()));
        }

        ImageButton playPauseButton = viewHolder.playPauseButton;

        // Apply the proper icon based on playback status
        if (snip.getStatus() == 1) {
            playPauseButton.setImageResource(R.drawable.sound_item_pause);
        } else if (snip.getStatus() == 2
                || snip.getStatus() == 3) {
            playPauseButton.setImageResource(R.drawable.sound_item_play);
        }

        // Show or hide the date header depending on whether the last file is from the same date.
        if (position <= 0 || !snip.isSameDay(snipRepository.getFile(position - 1))) {
            viewHolder.dateText.setText(FormatUtils.formatDate(snip.getCalendar()));
            viewHolder.dateText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dateText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Force a refresh to the snip records and recompute the play duration text fields.
     */
    @Override
    public void notifyDataSetChanged() {
        // The repository is refreshed first so rows rebuilt by the super call read current files.
        snipRepository.refresh();
        super.notifyDataSetChanged();
    }

    /**
     * A callback to handle a duration load after its computation is complete.
     */
    private class DurationLoadCallback implements DurationLoader.DurationCallback {
        SoundFile snip;

        /**
         * Create a duration load callback instance.
         *
         * @param snip The snip that was measured.
         */
        public DurationLoadCallback(SoundFile snip) {
            this.snip = snip;
        }

        /**
         * Receive a notification that the duration was computed.
         *
         * @param duration The computed value, or -1 if it could not be computed.
         */
        @Override
        public void onDurationReady(int duration) {
            // Views are invalidated only when the measured row is on screen, failed or not.
            if (duration == -1) {
                snip.setDuration(0);
            } else {
                snip.setDuration(duration);
            }
            int snipIndex = snipRepository.indexOf(snip);
            if (snipIndex >= listView.getFirstVisiblePosition() && snipIndex <= listView.getLastVisiblePosition()) {
                listView.invalidateViews();
            }
        }
    }

    private void showPopupMenu(View viewRef) {
        PopupMenu popup = new PopupMenu(viewRef.getContext(), viewRef);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(MenuItemClickListener.create(this, viewRef));
        popup.show();
    }

    /**
     * The play count is incremented before it is read, so the reported dimension includes this
     * play.
     */
    private void playSnip(SoundFile snip) {
        listView.handleSoundEvent(snip);

        // Increase play count and report to analytics
        SnipStats.incrementSnipsPlayed(context);
        int snipsPlayed = SnipStats.getSnipsPlayed(context);

        AnalyticsEvents.trackEventWithDimension(analyticsTracker,
                context,
                R.string.analytics_event_action_interact_with_snip,
                R.string.analytics_event_label_tapped_play_snip_button,
                AnalyticsEvents.AnalyticsDimension.PLAYED_SNIPS_COUNT,
                String.valueOf(snipsPlayed));
    }

    /**
     * The dialog returns a name without extension, so ".wav" is added back. The super call skips
     * the repository refresh.
     */
    void applyRename(SoundFile snip, String chosenName) {
        snip.rename(chosenName + ".wav");
        listView.invalidate();
        AnalyticsEvents.trackTextEvent(analyticsTracker,
                context,
                context.getString(R.string.analytics_event_action_rename_snip_to),
                chosenName);

        super.notifyDataSetChanged();
    }

    private void trackInteraction(int labelResourceId) {
        if (analyticsTracker == null) {
            Log.e("SoundListAdapter", "Tracker is null!");
            return;
        }

        AnalyticsEvents.trackEvent(analyticsTracker,
                context,
                R.string.analytics_event_action_interact_with_snip,
                labelResourceId);
    }

    private void openInExternalPlayer(File snipFile) {
        trackInteraction(R.string.analytics_event_label_tapped_playexternally_snip_button);
        FileShareUtils.openWithExternalPlayer(context, snipFile);
    }

    private void shareSnip(SoundFile soundFile) {
        trackInteraction(R.string.analytics_event_label_tapped_share_snip_button);
        FileShareUtils.shareFile(context, soundFile.getFile());
    }

    private void showRenameDialog(SoundFile snip) {
        trackInteraction(R.string.analytics_event_label_tapped_rename_snip_button);
        // Created on first use and reused for later renames.
        if (renameDialog == null)
            renameDialog = new RenameDialog(context);

        RenameDialog.RenameCallback cb = RenameListener.create(this, snip);
        // Current names are passed with ".wav" stripped to match the form of the chosen name.
        renameDialog.showDialog(snip.getName().replace(".wav", ""), snipRepository.getStrippedNames(".wav"), cb);
    }

    /**
     * Controls are hidden unless the snip's status is 2. The super call updates the list without
     * re-reading the repository.
     */
    public void deleteSnip(int position) {
        trackInteraction(R.string.analytics_event_label_tapped_delete_snip_button);
        SoundFile snipPendingDelete = snipRepository.getFile(position);
        if (snipPendingDelete.getStatus() != 2) {
            listView.hideControls();
        }
        snipRepository.deleteAt(position);
        super.notifyDataSetChanged();
    }

    /**
     * Position comes from the anchor's tag set in getView. Returns true only for delete and
     * external player.
     */
    boolean onPopupItemSelected(View viewRef, MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            deleteSnip((Integer) viewRef.getTag());
            return true;
        } else if (item.getItemId() == R.id.externalPlayer) {
            SoundFile snipFile = (SoundFile) this.getItem((Integer) viewRef.getTag());
            openInExternalPlayer(snipFile.getFile());
            return true;
        }
        return false;
    }
}

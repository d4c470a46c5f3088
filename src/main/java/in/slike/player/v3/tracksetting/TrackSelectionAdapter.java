/*
 * Base RecyclerView adapter for track menus. Position 0 is a row defined by the subclass, and
 * position n shows tracks.get(n - 1). Binding does nothing until a subclass's init supplies the
 * player and tracks. Clicking a track row calls selectTrack, which records the index and name,
 * adds a single-track TrackSelectionOverride, re-enables that track type, and then calls
 * onTrackSelection so the subclass can report the change. selectedTrackName, trackSelectedIndex
 * and tracks are state shared with the subclasses.
 */
package in.slike.player.v3.tracksetting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.common.collect.ImmutableList;

import in.slike.player.v3.R;
import in.slike.player.v3core.utils.CoreUtilsBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.util.Assertions;

import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

abstract class TrackSelectionAdapter extends RecyclerView.Adapter<SubSettingViewHolder> {
    protected String selectedTrackName;
    Player player;
    protected UpdateSettingsListener updateSettingsListener;
    /**
     * -1 means no track is chosen.
     */
    protected int trackSelectedIndex = -1;
    protected List<TracksInfoProvider.TrackInformation> tracks = new ArrayList<>();

    protected TrackSelectionAdapter() {
    }

    protected void clear() {
        // After clear, getItemCount is 0, so not even row 0 is shown.
        tracks = Collections.emptyList();
    }

    @Override
    public int getItemCount() {
        // The extra row is position 0. Example: 3 tracks give 4 rows; no tracks give 0 rows, with
        // no header row.
        return tracks.isEmpty() ? 0 : tracks.size() + 1;
    }

    public String getSelectedTrackName() {
        return selectedTrackName;
    }

    public abstract void init(Player player, List<TracksInfoProvider.TrackInformation> tracks, UpdateSettingsListener updateSettingsListener);

    @Override
    public void onBindViewHolder(@NonNull SubSettingViewHolder holder, int position) {
        // Nothing is bound until init has stored a player.
        if (player == null) return;
        if (position == 0) {
            onBindViewHolderAtZeroPosition(holder);
        } else {
            TracksInfoProvider.TrackInformation trackInformation = tracks.get(position - 1);
            TrackGroup mappedTrackGroup = trackInformation.trackGroupInfo.getMediaTrackGroup();
            // Checked only if the group has an override in the current parameters and the player
            // reports this track as selected; a track picked without an override stays unchecked.
            boolean isPlaying = Assertions.checkNotNull(player).getTrackSelectionParameters().overrides.get(mappedTrackGroup) != null &&
                    trackInformation.isSelected();

            holder.textView.setText(trackInformation.trackName);
            holder.checkView.setVisibility(isPlaying ? View.VISIBLE : View.INVISIBLE);

            holder.itemView.setOnClickListener(v -> {
                selectTrack(trackInformation);
                // Stores the adapter position, which is the list index plus one, in place of the
                // value selectTrack set.
                this.trackSelectedIndex = position;
            });
        }
    }

    protected abstract void onBindViewHolderAtZeroPosition(SubSettingViewHolder holder);

    protected abstract void onBindViewHolderAtOtherPosition(SubSettingViewHolder holder, TracksInfoProvider.TrackInformation trackInformation);

    protected abstract void onTrackSelection(String trackName, TracksInfoProvider.TrackInformation trackInformation);

    @NonNull
    @Override
    public SubSettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(CoreUtilsBase.getLastContextUsingReflection())
                .inflate(R.layout.item_sub_setting, parent, false);
        return new SubSettingViewHolder(v);
    }

    public int getTrackSelectedIndex() {
        return trackSelectedIndex;
    }

    public void selectTrack(TracksInfoProvider.TrackInformation trackInformation) {
        // Matching uses trackIndex alone and the loop does not break, so the last entry with that
        // trackIndex sets the index and name.
        if (player == null || trackInformation == null) return;
        for (int i = 0; i < tracks.size(); i++) {
            if (trackInformation.trackIndex == tracks.get(i).trackIndex) {
                trackSelectedIndex = i;
                selectedTrackName = tracks.get(i).trackName;
            }
        }
        TrackSelectionParameters parameters = player.getTrackSelectionParameters();
        // Overrides are keyed by the media track group, so addOverride replaces any earlier
        // override for that group. Re-enabling the type undoes a prior disable, such as the
        // subtitle None choice.
        player.setTrackSelectionParameters( parameters.buildUpon()
                .addOverride(new TrackSelectionOverride(
                        trackInformation.trackGroupInfo.getMediaTrackGroup(),
                        ImmutableList.of(trackInformation.trackIndex)))
                .setTrackTypeDisabled(trackInformation.trackGroupInfo.getType(), false)
                .build());
        // Runs last, so the subclass reports a selection that has already been applied to the
        // player.
        onTrackSelection(trackInformation.trackName, trackInformation);
    }

}

/*
 * Backs the audio-track list of a settings sub-menu. Row 0 is an Auto choice that clears every
 * audio override, and the rows below it are bound by the base adapter, which adds an override for
 * the clicked track. init must run before binding, because it stores the player and track list and
 * works out the starting name. That name is the Auto string when there are no tracks or no listed
 * group has an override; otherwise it is the first listed track the player reports as selected.
 * Changes are reported to UpdateSettingsListener with item id 1.
 */
package in.slike.player.v3.tracksetting;

import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroup;

import in.slike.player.v3.R;
import in.slike.player.v3core.utils.CoreUtilsBase;

import java.util.List;

import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

import com.google.android.exoplayer2.util.Assertions;

public class AudioTrackSelectionAdapter extends TrackSelectionAdapter {
    /**
     * True if any listed track's group has a non-null entry in parameters.overrides. The Auto row is
     * checked only when this is false.
     */
    private boolean hasSelectionOverride(TrackSelectionParameters parameters) {
        for (int i = 0; i < tracks.size(); i++) {
            TracksInfoProvider.TrackInformation trackInformation = tracks.get(i);
            TrackGroup mappedTrackGroup = trackInformation.trackGroupInfo.getMediaTrackGroup();
            if (parameters.overrides.get(mappedTrackGroup) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void init(Player player, List<TracksInfoProvider.TrackInformation> tracks, UpdateSettingsListener updateSettingsListener) {
        // The fields are assigned before anything else because hasSelectionOverride walks
        // this.tracks, not the method's parameter.
        this.updateSettingsListener = updateSettingsListener;
        this.player = player;
        this.tracks = tracks;
        TrackSelectionParameters parameters = Assertions.checkNotNull(player).getTrackSelectionParameters();

        if (tracks.isEmpty()) {
            //audio track not present so making automatically selected while initializing
            selectedTrackName = CoreUtilsBase.getLastContextUsingReflection().getResources().getString(R.string.txt_auto);
            return;
        }

        // With an override present, the name follows the track the player reports as selected; if
        // no listed track is selected, selectedTrackName keeps whatever value it had before.
        if (hasSelectionOverride(parameters)) {
            for (int i = 0; i < tracks.size(); i++) {
                TracksInfoProvider.TrackInformation trackInformation = tracks.get(i);
                if (trackInformation.isSelected()) {
                    selectedTrackName = trackInformation.trackName;
                    return;
                }
            }
        } else {
            selectedTrackName = CoreUtilsBase.getLastContextUsingReflection().getResources().getString(R.string.txt_auto);
        }
    }

    @Override
    public void onBindViewHolderAtZeroPosition(SubSettingViewHolder holder) {
        holder.textView.setText(R.string.txt_auto);

        TrackSelectionParameters parameters = Assertions.checkNotNull(player).getTrackSelectionParameters();
        // True when any listed group carries an override, which hides the check mark. Auto
        // therefore shows as checked only while no audio group in the list has an override.
        boolean isNoneSelected = hasSelectionOverride(parameters);

        holder.checkView.setVisibility(isNoneSelected ? View.INVISIBLE: View.VISIBLE);

        holder.itemView.setOnClickListener(v -> {
            // The listener runs at click time, so player is read again then rather than captured
            // at bind time.
            if (player == null) {
                return;
            }

            TrackSelectionParameters params = player.getTrackSelectionParameters();
            // buildUpon keeps every other parameter; dropping the audio overrides and re-enabling
            // the audio type hands the choice back to the player's own track selection.
            Assertions.checkNotNull(player)
                    .setTrackSelectionParameters(params.buildUpon().clearOverridesOfType(C.TRACK_TYPE_AUDIO).setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false).build());

            selectedTrackName = CoreUtilsBase.getLastContextUsingReflection().getResources().getString(R.string.txt_auto);
            if (updateSettingsListener != null) {
                // tracks.get(0) has an element here: getItemCount returns 0 for an empty list, so
                // row 0 is never bound without tracks.
                updateSettingsListener.updateItem(1, CoreUtilsBase.getLastContextUsingReflection().getResources().getString(R.string.txt_auto), tracks.get(0));
            }
        });
    }

    @Override
    protected void onBindViewHolderAtOtherPosition(SubSettingViewHolder holder, TracksInfoProvider.TrackInformation trackInformation) {

    }

    @Override
    public void onTrackSelection(String trackName, TracksInfoProvider.TrackInformation trackInformation) {
        // Reached from the base selectTrack after the override has been applied; it records the
        // name and reports it under item id 1.
        selectedTrackName = trackName;
        if (updateSettingsListener != null) {
            updateSettingsListener.updateItem(1, trackName, trackInformation);
        }
    }
}

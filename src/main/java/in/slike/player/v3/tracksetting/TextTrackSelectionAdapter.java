/*
 * Backs the subtitle list. Row 0 is None, which adds the text type to the disabled track types,
 * and the rows below select a single track through the base adapter. init records the first track
 * the player reports as selected, and changes are reported to UpdateSettingsListener with item id
 * 4. The overridden onBindViewHolder shows each track's check mark from the player's selection
 * state alone.
 */
package in.slike.player.v3.tracksetting;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.common.collect.ImmutableSet;

import in.slike.player.v3.R;
import in.slike.player.v3core.utils.CoreUtilsBase;

import java.util.List;

import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

public class TextTrackSelectionAdapter extends TrackSelectionAdapter {
    public void disableSubtitle() {
        // -1 marks that no subtitle is chosen; it is set even when player is null.
        trackSelectedIndex = -1;
        if (player != null) {
            TrackSelectionParameters paramsToUpdate = player.getTrackSelectionParameters();
            // The builder starts from paramsToUpdate.disabledTrackTypes, so entries already in that set are kept.
            player.setTrackSelectionParameters( paramsToUpdate.buildUpon()
                    .setDisabledTrackTypes(new ImmutableSet.Builder<Integer>()
                            .addAll(paramsToUpdate.disabledTrackTypes)
                            .add(C.TRACK_TYPE_TEXT)
                            .build())
                    .build());
            if (updateSettingsListener != null) {
                updateSettingsListener.updateItem(4, CoreUtilsBase.getLastContextUsingReflection().getResources().getString(R.string.txt_none), null);
            }
            // The selected name follows the None row, matching the item reported above.
            selectedTrackName = CoreUtilsBase.getLastContextUsingReflection().getResources().getString(R.string.txt_none);
        }
    }

    @Override
    public void init(Player simpleExoPlayer, List<TracksInfoProvider.TrackInformation> tracks, UpdateSettingsListener updateSettingsListener) {
        // The loop reads the tracks parameter, and this.tracks is assigned only after it. If no
        // track is selected, the name and index keep their earlier values and no update is sent.
        player = simpleExoPlayer;
        this.updateSettingsListener = updateSettingsListener;

        for (int i = 0; i < tracks.size(); i++) {
            TracksInfoProvider.TrackInformation trackInformation = tracks.get(i);
            Log.d("TAG", "init:akskd " + trackInformation.isSelected() + " "+i+" "+trackInformation.trackName);
            if (trackInformation.isSelected()) {
                // i is an index into tracks.
                trackSelectedIndex = i;
                selectedTrackName = tracks.get(i).trackName;
                if (updateSettingsListener != null) {
                    updateSettingsListener.updateItem(4, tracks.get(i).trackName, tracks.get(i));
                }
                break;
            }
        }

        this.tracks = tracks;
    }

    @Override
    public void onBindViewHolderAtZeroPosition(SubSettingViewHolder holder) {
        holder.textView.setText(R.string.txt_none);
        // None stays checked unless some track reports as selected. Finding one also refreshes
        // selectedTrackName, so binding row 0 updates the name shown elsewhere.
        boolean isNoneSelected = true;

        for (int i = 0; i < tracks.size(); i++) {
            TracksInfoProvider.TrackInformation trackInformation = tracks.get(i);
            if (trackInformation.isSelected()) {
                isNoneSelected = false;
                selectedTrackName = tracks.get(i).trackName;
                break;
            }
        }

        holder.checkView.setVisibility(isNoneSelected ? View.VISIBLE : View.INVISIBLE);

        holder.itemView.setOnClickListener(v -> {
            // The whole disable path, including the report under item id 4, is skipped when player
            // is null.
            disableSubtitle();
        });
    }

    @Override
    protected void onBindViewHolderAtOtherPosition(SubSettingViewHolder holder, TracksInfoProvider.TrackInformation trackInformation) {

    }

    @Override
    public void onTrackSelection(String trackName, TracksInfoProvider.TrackInformation trackInformation) {
        // Called by the base selectTrack after the override is set; it reports under item id 4.
        selectedTrackName = trackName;
        if (updateSettingsListener != null) {
            updateSettingsListener.updateItem(4, trackName, trackInformation);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SubSettingViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Positions are shifted by one for the None row. This replaces the base check mark, which
        // also needed an override, so a subtitle the player chose by itself still appears checked.
        if (position > 0) {
            TracksInfoProvider.TrackInformation information = tracks.get(position - 1);
            holder.checkView.setVisibility(information.isSelected() ? View.VISIBLE : View.INVISIBLE);
        }
    }
}

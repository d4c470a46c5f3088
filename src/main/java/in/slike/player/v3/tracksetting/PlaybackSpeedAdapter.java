/*
 * Lists playback speed modes from K.getSpeedModes() and marks the row whose text matches the
 * configured speed mode, ignoring case. A click forwards the row's string to
 * PlaybackSpeedSetListener and reports item id 3 to UpdateSettingsListener. updateSelectedIndex
 * lets a caller point selectedIndex at the nearest entry, so a later click on that row does not
 * resend the same speed.
 */
package in.slike.player.v3.tracksetting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;

import in.slike.player.v3.R;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.K;
import in.slike.player.v3core.utils.CoreUtilsBase;

public class PlaybackSpeedAdapter extends RecyclerView.Adapter<SubSettingViewHolder> {
    private final String[] playbackSpeedTexts;
    private final String[] playbackSpeeds;
    private Player player;
    /**
     * -1 until a row is clicked or updateSelectedIndex runs.
     */
    private int selectedIndex = -1;
    private PlaybackSpeedSetListener playbackSpeedSetListener;
    private UpdateSettingsListener updateSettingsListener;

    public PlaybackSpeedAdapter(String[] playbackSpeedTexts, String[] playbackSpeeds, UpdateSettingsListener updateSettingsListener
            , PlaybackSpeedSetListener playbackSpeedSetListener) {
        this.playbackSpeedTexts = K.getSpeedModes();
        this.playbackSpeeds = K.getSpeedModes();
        this.playbackSpeedSetListener = playbackSpeedSetListener;
        this.updateSettingsListener = updateSettingsListener;
    }

    @NonNull
    @Override
    public SubSettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(CoreUtilsBase.getLastContextUsingReflection())
                .inflate(R.layout.item_sub_setting, parent, false);
        return new SubSettingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SubSettingViewHolder holder, int position) {
        if (position < playbackSpeedTexts.length) {
            holder.textView.setText(playbackSpeedTexts[position]);
        }

        holder.checkView.setVisibility(ConfigLoader.get().getPlayerConfig().getSpeedModes().equalsIgnoreCase(playbackSpeedTexts[position]) ? View.VISIBLE : View.INVISIBLE);

        holder.itemView.setOnClickListener(v -> {
            // Same guard as the quality list: the listener fires only when the row changes, but
            // the settings item is always updated.
            if (position != selectedIndex) {
                playbackSpeedSetListener.setPlaybackSpeed(playbackSpeeds[position]);
                selectedIndex = position;
            }
            if (updateSettingsListener != null) {
                updateSettingsListener.updateItem(3, playbackSpeedTexts[position], null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return playbackSpeedTexts.length;
    }

    public interface PlaybackSpeedSetListener {
        void setPlaybackSpeed(String playbackSpeed);
    }

    public String getSelectedText() {
        return ConfigLoader.get().getPlayerConfig().getSpeedModes();
    }

    /**
     * Parses text and every entry with Long.valueOf, so all of them must be whole-number strings
     * or a NumberFormatException is thrown. Example: text "3" against entries "1", "2", "4" gives
     * diffs 2, 1, 1, and index 1 wins, because the strict < keeps the earlier of two equal diffs.
     */
    public void updateSelectedIndex(String text) {
        int min = 0;
        // Starting at Float.MAX_VALUE makes the first entry always win its comparison. With an
        // empty array, min stays 0.
        float lastDiff = Float.MAX_VALUE;
        for (int i = 0; i < playbackSpeeds.length; i++) {
            float diff = Math.abs(Long.valueOf(text) - Long.valueOf(playbackSpeeds[i]));
            if (diff < lastDiff) {
                min = i;
                lastDiff = diff;
            }
        }
        selectedIndex = min;
    }
}

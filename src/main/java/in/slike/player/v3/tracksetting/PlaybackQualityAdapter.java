/*
 * Lists bitrate modes as rows and marks the one that equals the bitrate mode in the player config.
 * A click passes the row's string to PlaybackQualitySetListener and reports item id 2 to
 * UpdateSettingsListener. Both arrays are filled from K.getBitrateValues(), so a row's label and
 * the value sent for it are the same string.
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

public class PlaybackQualityAdapter extends RecyclerView.Adapter<SubSettingViewHolder> {
    private final String[] playbackqualityTexts;
    private final String[] playbackqualitys;
    private Player player;
    /**
     * -1 means no row has been clicked in this adapter yet.
     */
    private int selectedIndex = -1;
    private PlaybackQualitySetListener playbackQualitySetListener;
    private UpdateSettingsListener updateSettingsListener;

    public PlaybackQualityAdapter(String[] playbackqualityTexts, String[] playbackqualitys, UpdateSettingsListener updateSettingsListener
            , PlaybackQualitySetListener playbackQualitySetListener) {
        this.playbackqualityTexts = K.getBitrateValues();
        this.playbackqualitys = K.getBitrateValues();
        this.playbackQualitySetListener = playbackQualitySetListener;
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
        if (position < playbackqualityTexts.length) {
            holder.textView.setText(playbackqualityTexts[position]);
        }

        // The check mark comes from the config at bind time, not from selectedIndex. The
        // comparison is case-sensitive equals.
        holder.checkView.setVisibility(ConfigLoader.get().getPlayerConfig().getBitrateModes().equals(playbackqualityTexts[position]) ? View.VISIBLE : View.INVISIBLE);

        holder.itemView.setOnClickListener(v -> {
            // Because selectedIndex starts at -1, the first click always reaches the listener. A
            // repeat click on the same row skips it but still reports to updateSettingsListener.
            if (position != selectedIndex) {
                playbackQualitySetListener.setPlaybackquality(playbackqualitys[position]);
                selectedIndex = position;
            }
            if (updateSettingsListener != null) {
                updateSettingsListener.updateItem(2, playbackqualityTexts[position], null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return playbackqualityTexts.length;
    }

    public interface PlaybackQualitySetListener {
        void setPlaybackquality(String playbackquality);
    }

    /**
     * Returns the configured mode read from ConfigLoader, not the label at selectedIndex.
     */
    public String getSelectedText() {
        return ConfigLoader.get().getPlayerConfig().getBitrateModes();
    }
}

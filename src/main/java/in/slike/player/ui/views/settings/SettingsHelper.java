/*
 * Builds a settings panel with a row of quality choices and a row of playback speed choices, and
 * places it in the container given to the constructor, replacing whatever was there. build stores
 * the quality list and callback, then inflates the panel. Each choice is a generated TextView
 * whose tag holds the raw value; a tap passes that value to the ISettingsCallback and then calls
 * onSettingDismiss. The current selection is highlighted from the player configuration, and
 * tapping the close icon or the panel background clears the container.
 */
package in.slike.player.ui.views.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import in.slike.player.ui.R;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.K;
import in.slike.player.v3core.configs.PlayerConfig;

public class SettingsHelper {

    private final static String TAG = "SettingsHelper";
    private Context mContext;
    private ViewGroup bitrateContainer = null;

    private String[] speedValues ;
    private String[] qualityValues;
    /**
     * Defaults used for highlighting when ConfigLoader has no player config; otherwise overwritten
     * each time the panel is built.
     */
    private String lastSelectedSpeed = "1.0";
    private String lastSelectedQuality = "AUTO";
    /**
     * When true, showSpeedControl hides the whole speed row, though the speed buttons are still
     * created inside it.
     */
    private boolean isLive = false;

    private ISettingsCallback mSpeedControlCallback;

    public SettingsHelper(Context context, ViewGroup container, boolean isLive) {
        bitrateContainer = container;
        this.mContext = context;
        this.isLive = isLive;
    }

    private void setUpUI(View view){
        view.setOnClickListener(v -> dismissSettingLayout());
    }

    private void showSpeedControl() {
        // A null container makes the whole method do nothing.
        if(bitrateContainer !=null) {

            View mSpeedControlView = LayoutInflater.from(mContext).inflate(R.layout.setting_bitrate_playbackspeed_view_dynamic, null);
            LinearLayout llQuality = mSpeedControlView.findViewById(R.id.containerQuality);
            LinearLayout llSpeedControl = mSpeedControlView.findViewById(R.id.containerSpeedControl);
            ImageView close = mSpeedControlView.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dismissSettingLayout();
                }
            });

            // An empty quality array hides the quality section, while a null array leaves the
            // section visible with no buttons, because the loop below checks for null.
            if (qualityValues !=null) {
                if (qualityValues.length == 0) {
                    mSpeedControlView.findViewById(R.id.rootContainerQuality).setVisibility(View.GONE);
                }
            }

            if (isLive) {
                mSpeedControlView.findViewById(R.id.rootContainerSpeedControl).setVisibility(View.GONE);
            }

            // Speed values are taken from K.getSpeedModes on each build, not from the caller.
            speedValues = K.getSpeedModes();

            //last selected values cached for reference
            PlayerConfig config = ConfigLoader.get().getPlayerConfig();
            if (config!=null) {
                lastSelectedSpeed = config.getSpeedModes();
                lastSelectedQuality = config.getBitrateModes();
            }

            //Quality Setting
            for (int i = 0; qualityValues != null && i < qualityValues.length; i++) {
                TextView tv = new TextView(mContext);
                tv.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
                tv.setText(qualityValues[i]);
                tv.setId(i+1);
                tv.setTag(qualityValues[i]);
                tv.setTextSize(12);
                tv.setOnClickListener(view -> setBitrateQuality(((String)view.getTag())));
                tv.setPadding(15,7, 15, 7);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 0, 10, 0);
                tv.setLayoutParams(layoutParams);
                if (lastSelectedQuality.equals(qualityValues[i])) {
                    setSelectedBG(tv);
                }
                llQuality.addView(tv);
            }

            //Speed Setting
            for(int i = 0; i< speedValues.length; i++) {
                TextView tv = new TextView(mContext);
                tv.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
                // The label is the speed value followed by the speed_X_postfix string, while the
                // tag keeps the bare value for the callback.
                tv.setText(String.format("%s%s", speedValues[i], mContext.getString(R.string.speed_X_postfix)));
                tv.setId(i+1);
                tv.setTag(speedValues[i]);
                tv.setOnClickListener(view -> setPlaybackSpeed(((String)view.getTag())));
                tv.setTextSize(12);
                tv.setPadding(15,7, 15, 7);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 0, 10, 0);
                tv.setLayoutParams(layoutParams);
                if (lastSelectedSpeed.equalsIgnoreCase(speedValues[i])) {
                    setSelectedBG(tv);
                }
                llSpeedControl.addView(tv);
            }

            // Clearing first means repeated build calls show one panel rather than stacking
            // several.
            bitrateContainer.removeAllViews();
            bitrateContainer.addView(mSpeedControlView);
            // Tapping anywhere on the panel outside a child that handles its own clicks dismisses
            // it.
            setUpUI(mSpeedControlView);
        }
    }

    private void setSelectedBG(TextView tv) {
        tv.setBackgroundResource(R.drawable.setting_button_bg_filled_round);
        tv.setTextColor(ContextCompat.getColor(mContext, R.color.setting_selected_text_color));

    }

    /**
     * Clears the panel and notifies the callback, but only when a container exists.
     */
    private void dismissSettingLayout() {
        if(bitrateContainer !=null) {
            bitrateContainer.removeAllViews();

            if(mSpeedControlCallback !=null) {
                 mSpeedControlCallback.onSettingDismiss();
            }
        }
    }

    private void setBitrateQuality(String value) {

        // Without a callback a tap does nothing and the panel stays shown; with one, the panel is
        // not removed here, and only onSettingDismiss is signalled.
        if(mSpeedControlCallback !=null) {
            mSpeedControlCallback.setBitrateQuality(value);
            mSpeedControlCallback.onSettingDismiss();
        }
    }

    private void setPlaybackSpeed(String value) {
        if(mSpeedControlCallback !=null) {
            mSpeedControlCallback.onSpeedControlChanged(value);
            mSpeedControlCallback.onSettingDismiss();
        }
    }

    /**
     * Callback and qualities must be stored before showSpeedControl runs, because the click
     * handlers and the quality loop read these fields.
     */
    public void build(String[] qualities, ISettingsCallback callback) {
        this.mSpeedControlCallback = callback;
        qualityValues = qualities;
        showSpeedControl();
    }
}

/*
 * Offers a playback speed picker through SingleSelectionDialog and reports the chosen speed to an
 * ISettingsCallback. The constructor fills six fixed option labels and reads the saved speed from
 * the player configuration. showSpeedControlDialog converts that speed to a label to preselect it,
 * and on OK maps the chosen label back to a plain speed string.
 */
package in.slike.player.ui.views.settings;

import android.content.Context;

import in.slike.player.ui.R;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.configs.PlayerConfig;

import java.util.ArrayList;
import java.util.List;

public class SpeedControlBuilder {

    public final static String TAG = "SlikeSpeedControl";
    private Context mContext;
    private List<String> optionItems = new ArrayList<>();

    private ISettingsCallback mSpeedControlCallback;

    private SingleSelectionDialog speedSelectionDialog;

    /**
     * Holds the saved speed without the f suffix, for example 1.5; it stays 1.0 when ConfigLoader
     * has no player config.
     */
    private final String[] selectedPlayBackSpeed = {"1.0"};

    public SpeedControlBuilder(Context context, ISettingsCallback callback) {
        mContext = context;
        mSpeedControlCallback = callback;
        initUI();
    }

    private void initUI() {
        setPlaybackOptionItems();
        PlayerConfig config = ConfigLoader.get().getPlayerConfig();
        if (config!=null) {
            selectedPlayBackSpeed[0] = config.getSpeedModes();
        }
    }

    /**
     * Labels carry an f suffix that the OK handler strips. A new label also needs a matching case
     * in the switch, or choosing it sends nothing.
     */
    private void setPlaybackOptionItems() {
        optionItems.add("0.5f");
        optionItems.add("1.0f");
        optionItems.add("1.5f");
        optionItems.add("2.0f");
        optionItems.add("2.5f");
        optionItems.add("3.0f");
    }

    private void setPlaybackSpeed(String speed) {
        if(mSpeedControlCallback !=null) {
            mSpeedControlCallback.onSpeedControlChanged(speed);
        }
    }

    public void showSpeedControlDialog() {

        String preselectedOption = selectedPlayBackSpeed[0] + "f";
        // The saved speed plus f is looked up among the labels: 1.5 becomes 1.5f at index 2. A
        // value not listed, such as 1.25, falls back to index 1, the 1.0f label.
        int preselectedIndex = (optionItems.contains(preselectedOption)) ? optionItems.indexOf(preselectedOption) : 1;

        SingleSelectionDialog.OnClickInterface onClickInterface = new SingleSelectionDialog.OnClickInterface() {
            @Override
            public void onPositveButtonClick(int id) {
                // Lower-casing before the switch lets labels match regardless of case; id is the
                // list position chosen in the dialog.
                switch (optionItems.get(id).toLowerCase()) {
                    case "0.5f" :
                        setPlaybackSpeed("0.5");
                        break;

                    case "1.0f" :
                        setPlaybackSpeed("1.0");
                        break;

                    case "1.5f" :
                        setPlaybackSpeed("1.5");
                        break;

                    case "2.0f" :
                        setPlaybackSpeed("2.0");
                        break;

                    case "2.5f" :
                        setPlaybackSpeed("2.5");
                        break;

                    case "3.0f" :
                        setPlaybackSpeed("3.0");
                        break;

                }
            }

            @Override
            public void onNegativeButtonClick() {
                return;
            }
        };

        CharSequence[] options = optionItems.toArray(new CharSequence[optionItems.size()]);

        SingleSelectionDialog.SingleSelectionDialogBuilder dialogBuilder = new SingleSelectionDialog.SingleSelectionDialogBuilder(mContext);
        dialogBuilder.setOptions(options);
        dialogBuilder.setTitleText(mContext.getResources().getString(R.string._str_set_playback_Speed));
        dialogBuilder.setPreSelected(preselectedIndex);
        dialogBuilder.setOnClickInterface(onClickInterface);

        if (speedSelectionDialog ==null) {
            speedSelectionDialog = new SingleSelectionDialog(mContext, dialogBuilder);
        }

        // Each call builds and shows a fresh AlertDialog from the stored SingleSelectionDialog.
        speedSelectionDialog.build().show();
    }
}

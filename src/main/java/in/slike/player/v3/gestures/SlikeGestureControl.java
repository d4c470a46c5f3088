/*
 * Adds a gesture overlay beside the player view and turns swipes reported by SlikeGestureCore into
 * seeking, volume changes and window brightness changes. The current level is shown on a
 * display-only seek bar and icon. setControl with a matching player type binds the player and
 * builds the overlay, which registers this object as the gesture callback; seeking is registered
 * only for non-live streams. Player and ad status callbacks switch the core's enableGesture flag,
 * which each handler checks after hiding a showing main control. touchType records the current
 * gesture (1 volume, 2 brightness, 3 seek), and the remaining SLControl methods forward to static
 * SLControlHelper calls.
 */
package in.slike.player.v3.gestures;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import in.slike.player.v3.R;
import in.slike.player.v3.SLControl;
import in.slike.player.v3.SLControlHelper;
import in.slike.player.v3.SLControlListener;
import in.slike.player.v3.SLPlayer;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SAException;

/**
 * Slike Gesture View
 */
public class SlikeGestureControl implements ISlikeGesture, SLControl {

    private final String TAG = "sgcontrol";
    private SlikeGestureCore slikeGesture;
    private Activity mActivity;
    private ViewGroup mGestureView;
    private SLControl mainControl;
    private View gestureViewLayout;
    private ImageView imgGestureControl;
    private SeekBar sbGesturePercentage;
    /**
     * Brightness is handled on a 0–255 scale and divided by this value to get the window's 0–1
     * fraction.
     */
    private final int maxBrightness = 255;
    /**
     * Set through setGestureType; 1 selects the volume icon and 2 the brightness icon.
     */
    private int gestureType;
    /**
     * 0 until a gesture sets it; the handlers set 1 for volume, 2 for brightness and 3 for seek.
     */
    private int touchType = 0;
    private float currentBrightness;
    /**
     * maxVolume is the music stream's maximum index, or 100 when no AudioManager is available.
     * maxHeight is 70% of the gesture view's height, recomputed on each volume or brightness move.
     */
    private int maxVolume, maxHeight;
    private boolean isLive;
    private float brightness;
    private final int maxValueForSeek = 90;
    /**
     * Last position read from the player, returned when no player is bound.
     */
    private long currentPosition = 0;
    private SLPlayer slPlayer;
    private MediaConfig mediaConfig;


    /**
     * Only stores references; nothing is built until setControl(MediaConfig, SLPlayer) is called.
     */
    public SlikeGestureControl(Activity activity, ViewGroup mGestureView, SLControl mainControl) {
        this.mActivity = activity;
        this.mGestureView = mGestureView;
        this.mainControl = mainControl;
    }

    @Override
    public void destroyControl() {

    }

    /**
     * This and the following SLControl methods each forward to the SLControlHelper method named in
     * their body, passing this object, so check that helper before changing one.
     */
    @Override
    public void showControl(boolean show) {
        SLControlHelper.setControlEnabled(this, show);
    }

    @Override
    public void hideControl(boolean hide) {
        SLControlHelper.setControlActive(this, hide);
    }

    @Override
    public void toggleControlVisibility(boolean toggle) {
        SLControlHelper.setControlMuted(this, toggle);
    }

    @Override
    public boolean isControlShowing() {
        return SLControlHelper.isControlReady(this);
    }

    @Override
    public void setControl(MediaConfig mediaConfig, SLPlayer slPlayer, SLControlListener slControlListener) {
        SLControlHelper.initControl(this, mediaConfig, slPlayer, slControlListener);
    }

    @Override
    public void onViewClicked() {
    }

    @Override
    public void showTitle() {
        SLControlHelper.pauseControl(this);
    }

    @Override
    public void hideFullScreenButton() {
        SLControlHelper.hideControl(this);
    }

    @Override
    public void enableFastSeek() {
        SLControlHelper.prepareControl(this);
    }

    @Override
    public void hideShareButton() {
        SLControlHelper.unlockControl(this);
    }

    @Override
    public void hideMuteButton() {
        SLControlHelper.showControl(this);
    }

    @Override
    public void hideCloseButton() {
        SLControlHelper.releaseControl(this);
    }

    @Override
    public void showPipButton() {
        SLControlHelper.startControl(this);
    }

    @Override
    public void showPrevButton() {
        SLControlHelper.stopControl(this);
    }

    @Override
    public void showNextButton() {
        SLControlHelper.clearControl(this);
    }

    @Override
    public void hideSettingButton() {
        SLControlHelper.lockControl(this);
    }

    @Override
    public void updateMute(boolean isMuted) {
        SLControlHelper.setControlFullscreen(this, isMuted);
    }

    /**
     * Build Slike Gesture control based on device
     */

    private void buildGestureUI() {
        // A missing stream counts as not live, which leaves seek gestures enabled.
        Stream stream = ConfigLoader.get().getStream(mediaConfig.getId());
        isLive = (stream != null) ? (stream.getIsLive() == 1) : false;
        gestureViewLayout = LayoutInflater.from(mActivity).inflate(R.layout.slike_gesture_view, null);
        // The overlay copies the gesture view's layout params and is added to that view's parent
        // as a sibling, so the parent must be a ViewGroup.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mGestureView.getLayoutParams());
        gestureViewLayout.setLayoutParams(params);
        ((ViewGroup) mGestureView.getParent()).addView(gestureViewLayout);
        setGesture();
    }


    /**
     * Converts a 0–255 value to the window's fraction (127.5 becomes 0.5) and applies it to this
     * activity's window only, not to the system setting.
     */
    private void setWindowBrightness(float brightness) {
        Window mWindow = mActivity.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.screenBrightness = brightness / maxBrightness;
        mWindow.setAttributes(lp);
    }


    /**
     * get the player bound in setControl
     */
    private SLPlayer getCurrentPlayer() {
        return slPlayer;
    }


    /**
     * Maps a horizontal swipe to a seek amount: the fraction of device width swiped, times the
     * duration capped at 90000. For example, a 540-pixel swipe on a 1080-pixel-wide screen gives
     * 45000 for long media, or 30000 for duration 60000. The sign of distanceX carries through.
     */
    private float calculateSeekDistance(float distanceX) {

        long totalDuration = getCurrentPlayer().getDuration();

        if (totalDuration > 90000) {
            totalDuration = 90000;
        }
        float requiredDistance = distanceX / CoreUtilsBase.getDeviceWidth();

        return totalDuration * requiredDistance;
    }


    @SuppressLint("ClickableViewAccessibility")
    private void setGesture() {
        // The seek bar is disabled so it only displays levels, and the icon consumes its own
        // touches.
        sbGesturePercentage = gestureViewLayout.findViewById(R.id.seekBarGesture);
        int defaultPadding = CoreUtilsBase.dp2Pixel(15);
        sbGesturePercentage.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        sbGesturePercentage.setEnabled(false);

        imgGestureControl = gestureViewLayout.findViewById(R.id.imgGestureControl);
        imgGestureControl.setOnTouchListener((v, event) -> true);

        // System brightness on its 0–255 scale, or -1 when the setting cannot be read.
        brightness = Settings.System.getFloat(
                mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);

        WindowManager.LayoutParams layoutpars = mActivity.getWindow().getAttributes();

        // A window value of -1 means no override, so only an explicit override is copied into
        // currentBrightness, as a 0–1 fraction.
        if (layoutpars.screenBrightness != -1) {
            currentBrightness = layoutpars.screenBrightness;
        } else {
            // Window brightness is unset, use the system brightness
            layoutpars.screenBrightness = (brightness / maxBrightness);
        }

        AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = (audioManager != null) ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 100; // Max volume index of the music stream

        slikeGesture = new SlikeGestureCore();

        // The seek flag is fixed at registration, so a later change in liveness is not picked up.
        slikeGesture.registerSlikeGesture(mGestureView, gestureSeekEnable(), this);

    }

    private boolean gestureSeekEnable() {
        return !isLive;
    }

    private void setProgressSeekBar(int value) {
        if (sbGesturePercentage != null)
            sbGesturePercentage.setProgress(value);
    }

    private void setImage(int resId) {
        if (imgGestureControl != null)
            imgGestureControl.setImageResource(resId);
    }


    @SuppressWarnings("SameParameterValue")
    private void setVolume(float value) {
        // Negative values are ignored; the value is truncated to an int index and set with flags
        // 0, so no system volume UI appears.
        if (mActivity == null || value < 0)
            return;
        AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) value, 0);
        }
    }

    @Override
    public void onSeekChange(float distance, long position) {

        // Gestures are ignored until setControl has bound a player.
        if (getCurrentPlayer() == null) {
            return;
        }


        if (mainControl != null && mainControl.isControlShowing()) {
            mainControl.hideControl(true);
        }


        if (!slikeGesture.enableGesture)
            return;

        float requiredSeekDistance = calculateSeekDistance(distance);
        long requiredDistance = (long) requiredSeekDistance;


        // A positive distance seeks forward, clamped to the duration. Otherwise the negative
        // amount is added and the target is clamped to 0; for example, position 10000 with -4000
        // seeks to 6000, and with -12000 seeks to 0.
        if (distance > 0) {
            /*Forward Seek*/
            if (slPlayer.getDuration() > (slPlayer.getPosition() + requiredDistance)) {
                getCurrentPlayer().seekTo(slPlayer.getPosition() + requiredDistance);
            } else {
                getCurrentPlayer().seekTo(slPlayer.getDuration());
            }

        } else {
            /*Backward Seek*/
            if ((getCurrentPlayer().getPosition() + requiredDistance) > 0) {
                getCurrentPlayer().seekTo(slPlayer.getPosition() + requiredDistance);
            } else {
                getCurrentPlayer().seekTo(0);
            }
        }

    }


    @Override
    public void onVolumeChange(float distance, int startVolume) {
        try {
            if (mainControl != null && mainControl.isControlShowing()) {
                mainControl.hideControl(true);
            }

            if (!slikeGesture.enableGesture)
                return;

            touchType = 1;

            maxHeight = (int) (mGestureView.getHeight() * 0.7);//max seekbar height
            sbGesturePercentage.setMax(maxHeight);

            // Each volume step takes maxHeight / maxVolume pixels, using integer division. For
            // example, height 1000 gives maxHeight 700, so with maxVolume 15 a step is 46 pixels.
            // With startVolume 5, a 100-pixel drag shows progress 330 and moves 100 / 46 = 2
            // steps, to volume 7.
            int heightPerVolumeElement = maxHeight / maxVolume; //seekbar per element height

            int seekbarProgress = (int) ((heightPerVolumeElement * startVolume) + distance); // total progress of seekbar

            setProgressSeekBar(seekbarProgress);

            // A step height of 0, which happens when maxHeight is below maxVolume, skips the
            // division and uses startVolume as the step count.
            int seekbarEachProgress = (heightPerVolumeElement == 0) ? startVolume : ((int) distance / heightPerVolumeElement);

            int finalVolume = seekbarEachProgress + startVolume;

            // Movement smaller than one step changes nothing and leaves the overlay hidden.
            if (startVolume == finalVolume)
                return;

            show();

            // Clamped to 0..maxVolume before it is applied; the mute icon appears only at 0.
            if (finalVolume <= 0) {
                finalVolume = 0;
            } else if (finalVolume >= maxVolume) {
                finalVolume = maxVolume;
            }

            setVolume(finalVolume);

            if (finalVolume <= 0) {
                setImage(R.drawable.ic_gesture_volume_mute);
            } else {
                setImage(R.drawable.ic_gesture_volume);
            }
        } catch (Exception e) {
            // Failures, such as a zero maxVolume in the division, are printed only when
            // ConfigLoader.showLogs is set.
            if (ConfigLoader.showLogs)
                e.printStackTrace();
        }

    }


    @Override
    public void onBrightnessChange(float distance, float currentBri) {
        if (mActivity == null || mGestureView == null)
            return;

        if (mainControl != null && mainControl.isControlShowing()) {
            mainControl.hideControl(true);
        }

        if (!slikeGesture.enableGesture)
            return;


        maxHeight = (int) (mGestureView.getHeight() * 0.7);//max seekbar height
        touchType = 2;

        sbGesturePercentage.setMax(maxBrightness); // set seekbar max to 255

        // The drag is scaled so that maxHeight pixels span the full 0–255 range, then added to the
        // starting level. For example, maxHeight 700 gives about 2.745 pixels per level, so a
        // 274.5-pixel drag from 50 reaches 150.
        float finalBrightness = distance / ((float) maxHeight / maxBrightness) + currentBri;

        if (currentBri == finalBrightness)
            return;

        show();

        // Results outside 0–255 are clamped, and the window and seek bar both get the clamped
        // value.
        if (finalBrightness > 0 && finalBrightness < 255) {
            setWindowBrightness(finalBrightness);

            setProgressSeekBar((int) finalBrightness);

        } else if (finalBrightness >= 255) {
            setWindowBrightness(maxBrightness);

            setProgressSeekBar(maxBrightness);

        } else if (finalBrightness <= 0) {
            setWindowBrightness(0);

            setProgressSeekBar(0);
        }
    }

    @Override
    public long getCurrentPlayerPosition() {
        // Without a bound player, the last position read is returned, or 0 if none was read.
        if (getCurrentPlayer() != null) {
            currentPosition = getCurrentPlayer().getPosition();
        }
        return currentPosition;
    }


    @Override
    public int getTouchType() {
        return touchType;
    }


    @Override
    public int getGestureType() {
        return gestureType;
    }


    @Override
    public void setGestureType(int type) {
        gestureType = type;

        // Other type values are stored but leave the icon as it is.
        switch (type) {
            case 2:
                setImage(R.drawable.ic_gesture_brightness);
                break;
            case 1:
                setImage(R.drawable.ic_gesture_volume);
                break;
        }
    }


    @Override
    public void setTouchType(int type) {
        touchType = type;
    }


    @Override
    public void onError(SAException e) {
        // An error disables gestures until an onStatus call enables them again.
        if (slikeGesture != null)
            slikeGesture.enableGesture = false;

    }


    @Override
    public void onStatus(Status status) {
        if (slikeGesture != null) {
            // Gestures are enabled only while currentState is 5; any other state or a null status
            // disables them.
            slikeGesture.enableGesture = status != null && status.currentState == 5;
        }
    }


    @Override
    public void onAdStatus(AdsStatus adStatus) {
        // Any ad status disables gestures; only onStatus turns them back on.
        if (slikeGesture != null)
            slikeGesture.enableGesture = false;
    }


    @Override
    public float getCurrentBrightness() {

        // Reads the window's current fraction on each call and scales it to 0–255 (0.5 gives
        // 127.5); without an activity, the last cached value is returned.
        if (mActivity != null)
            currentBrightness = (mActivity.getWindow().getAttributes().screenBrightness * maxBrightness);

        return currentBrightness;
    }


    @Override
    public int getCurrentVolume() {
        if (mActivity == null)
            return 0;

        AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        } else {
            return 0;
        }
    }

    public void removeGestureControl() {
        // Both steps check for null, so this also works when setControl never built the overlay.
        if (slikeGesture != null)
            slikeGesture.unRegisterSlikeGesture();

        if (gestureViewLayout != null && mGestureView != null) {
            ((ViewGroup) mGestureView.getParent()).removeView(gestureViewLayout);
        }
    }

    @Override
    public void setControl(MediaConfig mediaConfig, SLPlayer slPlayer) {

        // Builds the overlay only for players whose getPlayerType() returns 6; other players leave
        // the control unbound, and the handlers that check for a player return early. Each
        // accepted call adds another overlay to the parent.
        if (slPlayer.getPlayerType() != 6)
            return;
        this.mediaConfig = mediaConfig;
        this.slPlayer = slPlayer;


        buildGestureUI();
    }

    public void show() {
        // Called by the volume and brightness handlers only when the level actually changes;
        // hideGestureView hides the overlay again.
        if (gestureViewLayout != null)
            gestureViewLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void hideGestureView() {
        if (gestureViewLayout != null && gestureViewLayout.getVisibility() == View.VISIBLE) {
            gestureViewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSeekUI(float distanceX, long requiredDistance) {

        // Only marks touchType 3, and only when a player is bound.
        if (getCurrentPlayer() == null) {
            return;
        }
        touchType = 3;

    }
}

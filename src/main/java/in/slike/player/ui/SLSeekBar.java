/*
 * Drives a player seek bar and its time label: it reports the user's drags through SeekBarCallback
 * and paints the playback progress that status updates push in. initUI must run first, because it
 * stores the views and registers this object as the bar's listener. setMax then sizes the bar from
 * the callback's duration and tags the label, and updatePlaybackProgress refreshes the text and
 * thumb on each status. The isSeeking flag, raised between touch start and stop, keeps status
 * updates from moving the thumb or rewriting the label during a drag. Live streams skip the
 * on-demand labelling and show the bar only under the DVR check.
 */
package in.slike.player.ui;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;

import java.util.Formatter;
import java.util.Locale;

class SLSeekBar implements SeekBar.OnSeekBarChangeListener {
    private SeekBarCallback seekBarCallback;
    private SeekBar seekBar;
    private TextView timeCurrent;
    /**
     * Chooses between the live and on-demand paths in every update method; fixed at construction.
     */
    private boolean isLive;
    private final String TAG_CONTROL = "slike-control";
    private boolean isSeeking = false;
    /**
     * Only the four-argument constructor sets this, so it is false otherwise; when true, live
     * updates never write the time label.
     */
    private boolean isSimulive;
    /**
     * Used only to look up the Stream that decides DVR bar visibility.
     */
    private MediaConfig config;

    public SLSeekBar(MediaConfig config, boolean isLive, SeekBarCallback seekBarCallback) {
        this.config = config;
        this.isLive = isLive;
        this.seekBarCallback = seekBarCallback;
    }

    public SLSeekBar(MediaConfig config, boolean isLive, boolean isSimulive, SeekBarCallback seekBarCallback) {
        this.config = config;
        this.isLive = isLive;
        this.isSimulive = isSimulive;
        this.seekBarCallback = seekBarCallback;
    }

    public void initUI(SeekBar seekBar, TextView timeCurrent){
        this.seekBar = seekBar;
        this.timeCurrent = timeCurrent;

        set();
    }

    /**
     * Converts dp to pixels so the padding (14 dp at the sides, 11 dp on top, 5 dp at the bottom)
     * scales with screen density.
     */
    private void set() {
        int horiz = CoreUtilsBase.dp2Pixel(14);
        int verti = CoreUtilsBase.dp2Pixel(11);
        int bottom = CoreUtilsBase.dp2Pixel(5);

        seekBar.setPadding(horiz, verti, horiz, bottom);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            if (isLive || !fromUser || timeCurrent == null) {
                if (ConfigLoader.showLogs)
                    android.util.Log.d(TAG_CONTROL, " progress :: " + progress);
            } else {
                seekBarCallback.setVisibility(timeCurrent, true);
                String currentPosition = this.stringForTime(progress);
                currentPosition += (" / " + this.stringForTime(seekBarCallback.getDuration()));
                timeCurrent.setText(currentPosition);
                seekBarCallback.updatePreview(progress);
            }
        }catch (Exception ignored){}
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Raising isSeeking here makes updatePlaybackProgress leave the thumb and label alone
        // until onStopTracking clears it.
        isSeeking = true;
        seekBarCallback.cancelControlTimer();
        seekBarCallback.showHidePreview(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onStopTracking(seekBar);
    }

    /**
     * Shows the controls when getState() returns 7 and otherwise schedules them to hide. The
     * play/pause button gets 1 (state 7) or 2 only when the drop point lies before the end. The
     * seek then goes to the thumb's millisecond position. Any exception is swallowed, so a failure
     * part way can leave the preview showing.
     */
    private void onStopTracking(SeekBar seekBar){
        try {
            isSeeking = false;
            if(seekBarCallback.getState()==7) {
                seekBarCallback.showControl();
            }
            else {
                seekBarCallback.hideAfterTimeout();
            }

            if((seekBar.getProgress())<seekBarCallback.getDuration()) {
                int state = seekBarCallback.getState()==7? 1 : 2;
                seekBarCallback.updatePlayPauseButton(state);
            }
            seekBarCallback.seekTo(seekBar.getProgress());
            seekBarCallback.showHidePreview(View.GONE);

        }catch (Exception ignored){
        }
    }

    /**
     * Reads the duration once and applies it three ways. For live streams it runs the DVR
     * visibility check first. On-demand streams get tag "0" and the text "00:00 / duration" only
     * while the label has no tag yet. That non-null tag is what lets updatePlaybackProgress start
     * writing the label. A duration of -1 leaves the bar's max unchanged.
     */
    public void setMax() {
        long duration = seekBarCallback.getDuration();

        if (isLive)
            setDvrSeekBar(duration);

        if (timeCurrent != null) {
            if (timeCurrent.getTag() == null) {
                if (!isLive) {
                    timeCurrent.setTag("0");
                    String currentPosition = "00:00 / " + this.stringForTime(duration);
                    timeCurrent.setText(currentPosition);
                }
            }
        }

        if (seekBar != null) {
            if(duration != -1)
                seekBar.setMax((int) duration);
        }
    }

    /**
     * Negative input is clamped to zero, giving "00:00". Hours appear only when non-zero:
     * 3,725,400 ms becomes 3725 s, which gives 1 h, 2 min and 5 s, shown as "1:02:05".
     */
    private String stringForTime(long timeMs) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        if (timeMs < 0) {
            timeMs = 0;
        }
        // Adding 500 rounds to the nearest second: 59,499 ms gives 59 s ("00:59"), while 59,500 ms
        // gives 60 s ("01:00").
        long totalSeconds = (timeMs + 500) / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        return hours > 0
                ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * The stream is fetched before the null check on the bar. The bar is shown only when the
     * stream's video reports a secondary source and the duration exceeds 10,000 ms; otherwise it
     * is set to GONE.
     */
    private void setDvrSeekBar(long duration) {
        Stream stream = ConfigLoader.get().getStream(config.getId());

        if (seekBar == null)
            return;

        if (stream.getVideo(config).hasSecondary() && duration > 10_000L)
            seekBar.setVisibility(View.VISIBLE);
        else seekBar.setVisibility(View.GONE);
    }

    /**
     * Live and on-demand follow separate rules. In both, the label and thumb are skipped while
     * isSeeking is true. All exceptions are swallowed.
     */
    public void updatePlaybackProgress(Status status) {
        try {
            if (ConfigLoader.showLogs)
                android.util.Log.d(TAG_CONTROL, "status.currentState >>>>>>:: " + status.currentState);

                long currentPos = status.position;
                if (isLive) {
                    // A live stream one minute long or shorter gets no text or thumb update, only
                    // the label visibility call below.
                    if (seekBarCallback.getDuration() > 60_000L) { // greater than a min
                        //set times as per seekbar
                        if (!isSeeking) {
                            String currentPosition = this.stringForTime((int) currentPos);
                            currentPosition += (" / " + this.stringForTime(seekBarCallback.getDuration()));

                            if (!isSimulive) {
                                if (timeCurrent != null) {
                                    timeCurrent.setText(currentPosition);
                                }
                            }
                        }
                        if (seekBar != null) {
                            if (!isSeeking)
                                setSeekBarProgress(this.progressBarValue(currentPos));

                            // On every live update the secondary progress is reset to the start of
                            // the bar.
                            seekBar.setSecondaryProgress(this.progressBarValue(0));
                        }
                    }
                    seekBarCallback.setVisibility(timeCurrent, true);

                } else {

                    // On-demand updates need a known duration (not -1) and a label tag set by
                    // setMax that is not "replay". Passing this check switches the tag to "1".
                    if (this.timeCurrent != null && seekBarCallback.getDuration() != -1) {
                        if (timeCurrent.getTag() != null && !timeCurrent.getTag().equals("replay")) {
                            timeCurrent.setTag("1");
                            seekBarCallback.setVisibility(timeCurrent, true);

                            if (!isSeeking) {
                                    String currentPosition = this.stringForTime((int) currentPos);
                                    currentPosition += (" / " + this.stringForTime(seekBarCallback.getDuration()));
                                    timeCurrent.setText(currentPosition);
                            }

                            if (seekBar != null) {
                                if (!isSeeking) {
                                    setSeekBarProgress(this.progressBarValue(currentPos));
                                }
                                seekBar.setSecondaryProgress(this.progressBarValue(this.getLongValue(0)));
                            }
                        }
                    } else if (timeCurrent != null && timeCurrent.getTag() == null) {//If not started yet
                        seekBarCallback.setVisibility(timeCurrent, false);
                    }
                }
        }catch (Exception ignored){
        }
    }

    /**
     * Succeeds only when the object is a boxed Long; any other value makes the cast throw and
     * yields -1.
     */
    private long getLongValue(Object value){
        try {
            return (long)value;
        }catch (Exception ex){
            return -1;
        }
    }

    /**
     * Narrowing to int wraps positions beyond Integer.MAX_VALUE milliseconds, about 24.8 days.
     */
    private int progressBarValue(long position) {
        return (int) position;
    }

    private void setSeekBarProgress(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

}

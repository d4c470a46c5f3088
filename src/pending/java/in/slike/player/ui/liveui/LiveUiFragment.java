/*
 * Shows a live-event start screen with an hours, minutes and seconds countdown, and switches to
 * the end screen when the countdown runs out. onCreateView binds the views, wires the info icon to
 * open InfoSheetFragment, and starts a 20-second CountDownTimer that ticks once per second.
 * onDestroy cancels that timer.
 */
package in.slike.player.ui.liveui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.slike.player.ui.R;

import java.util.concurrent.TimeUnit;

public class LiveUiFragment extends Fragment {
    public static LiveUiFragment newInstance(){
        return new LiveUiFragment();
    }

    TextView hours,minutes,seconds;

    private CountDownTimer countDownTimer;

    RelativeLayout start_screen,end_screen;
    private void startTimer(int millisInFuture){
        //Time count Down Timer object
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            public void onTick(long millisUntilFinished) {

                // Each field shows only its own unit. For 3,725,000 ms left, hours is 1, minutes
                // is 62 minus 60 = 2, and seconds is 3725 minus 62 × 60 = 5, shown as 01, 02 and
                // 05.
                hours.setText(String.format("%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));

                minutes.setText(String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)) ));

                seconds.setText(String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }
            public void onFinish() {
               showEnd();
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_base_screen, container, false);
        ImageView info = view.findViewById(R.id.info);
        hours=view.findViewById(R.id.hour);
        minutes=view.findViewById(R.id.minute);
        this.seconds=view.findViewById(R.id.second);
        start_screen=view.findViewById(R.id.start_screen);
        end_screen=view.findViewById(R.id.end_screen);
        info.setOnClickListener(v -> {

            // The tag "infoFragment" is what InfoSheetFragment's close button searches for, so
            // both must use the same string.
            InfoSheetFragment fragment= InfoSheetFragment.newInstance();
            getActivity()
                    .getSupportFragmentManager()
                    .m()
                    .c(R.id.frameLayout,fragment,"infoFragment")
                    .i();
        });

        // Started only after the views it writes to are bound. It counts down 20 seconds, then
        // onFinish shows the end screen.
        startTimer(20000);
        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish callbacks from touching the views after the
        // fragment is gone.
        countDownTimer.cancel();
    }

    public void showEnd(){
        end_screen.setVisibility(View.VISIBLE);
        start_screen.setVisibility(View.GONE);
    }
    public void showStart(){
        start_screen.setVisibility(View.VISIBLE);
        end_screen.setVisibility(View.GONE);
    }
}

package com.ixvevel.np.shared.waitingdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.framework.BaseArgsFragment;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.ads.fragment.ScreenFragmentFactory;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Dialog that shows a closer message, with a per-second countdown when displayTime is positive.
 */
public class WaitingDialogFragment extends BaseArgsFragment {

    public static DialogFragment newWaitingDialog(Context context) {
        Bundle bundle = BundleBuilder.putEdition(null, PublicationId.fromContext(context));
        // Countdown length in seconds, read back in onCreate.
        bundle.putInt("displayTime", 10);
        DialogFragment dialog = ScreenFragmentFactory.fromContext(context).create("waiting_dialog", bundle);
        // Not cancelable, so neither back nor an outside touch dismisses it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static class WaitingDialogViewHolder extends BaseFragment.ViewHolder {

        View progressView;

        LanguageFontTextView messageView;

        public WaitingDialogViewHolder(View itemView) {
            super(itemView);

            progressView = itemView.findViewById(R.id.progressbar);
            messageView = itemView.findViewById(R.id.message);
        }
    }

    private String closerMessage;

    private int displaySeconds;

    @Override
    protected int getLayoutId() {
        return R.layout.custom_progress_dialog;
    }

    @Override
    protected WaitingDialogViewHolder createViewHolder(View v) {
        return new WaitingDialogViewHolder(v);
    }

    @Override
    public WaitingDialogViewHolder getViewHolder() {
        return (WaitingDialogViewHolder) super.getViewHolder();
    }

    @Override
    protected void onViewHolderCreated(final BaseFragment.ViewHolder vh, Bundle savedInstanceState) {
        super.onViewHolderCreated(vh, savedInstanceState);
        final WaitingDialogViewHolder holder = getViewHolder();
        holder.progressView.setVisibility(View.VISIBLE);

        LocalizedStrings msgs = MasterFeedManager.getFeedState(holder.progressView.getContext());
        if (msgs != null) {
            closerMessage = msgs.getEuCloserMessage();
        }
        // The feed text wins. The bundled string is used when the feed is missing or its text is
        // empty.
        if (TextUtils.isEmpty(closerMessage)) {
            closerMessage = getString(R.string.eu_detected_closer_message);
        }
        if (displaySeconds > 0) {
            // Runs displaySeconds seconds with one tick per second. For example, 10 gives a 10000
            // ms total.
            CountDownTimer countDownTimer = new CountDownTimer(displaySeconds * 1000, 1000L) {
                @Override
                public void onFinish() {
                    System.exit(displaySeconds);
                }

                @Override
                public void onTick(long time) {
                    // "%1s" is replaced literally with the whole seconds remaining. For example,
                    // 9400 ms left shows 9.
                    String newText = closerMessage.replace("%1s", time / 1000 + "");
                    holder.messageView.setText(newText);
                }
            };
            countDownTimer.start();
        } else {
            if (!TextUtils.isEmpty(closerMessage)) {
                holder.messageView.setText(closerMessage);
                holder.messageView.setVisibility(View.VISIBLE);
            } else {
                holder.messageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Assumes arguments are present. A missing key gives 0, which selects the static-message
        // branch.
        displaySeconds = bundle.getInt("displayTime");
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Uses full width when a closer message is set; otherwise both dimensions wrap content.
        if (dialog != null && !TextUtils.isEmpty(closerMessage)) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        } else if (dialog != null) {
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }
}

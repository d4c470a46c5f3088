package com.ixvevel.np.shared.pipdialog;

import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixvevel.np.data.model.config.options.OptionTexts;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Bottom sheet asking the user to confirm picture-in-picture; the result is reported to an
 * optional listener.
 */
public class PipOptionsDialog extends BottomSheetDialog implements View.OnClickListener {

    private final PipOptionsListener listener;

    public PipOptionsDialog(Context mContext, PipOptionsListener listener) {
        super(mContext);
        this.listener = listener;
    }

    private void closeDialog() {
        dismiss();
    }

    /**
     * The dialog closes on either answer, even when there is no listener.
     */
    private void handleResult(boolean result) {
        if (listener != null) {
            if (result)
                listener.onSubmit();
            else
                listener.onCancel();
        }
        closeDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit) {
            handleResult(true);
        } else if (id == R.id.cancel) {
            handleResult(false);
        }
    }

    /**
     * Must be called before show, because it sets the content view.
     */
    public void showOptions(Context context, PublicationId publicationId) {
        View view = View.inflate(context, R.layout.dialog_video_pip_options, null);
        int languageId = publicationId.languageId;
        LanguageFontTextView tvTitle = view.findViewById(R.id.title);
        LanguageFontTextView tvOk = view.findViewById(R.id.submit);
        LanguageFontTextView tvCancel = view.findViewById(R.id.cancel);
        tvTitle.setLanguage(languageId);
        tvOk.setLanguage(languageId);
        tvCancel.setLanguage(languageId);
        OptionTexts textModel = MasterFeedManager.getFeedState(context).getPipTextModel();
        // Without feed texts, the labels keep the text from the layout.
        if (textModel != null) {
            tvTitle.setText(textModel.getTitle());
            tvOk.setText(textModel.getSubmitText());
            tvCancel.setText(textModel.getCancelText());
        }
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        // The cancel button is hidden, so in practice only submit can be chosen, apart from
        // dismissing the sheet directly.
        tvCancel.setVisibility(View.GONE);
        setContentView(view);
    }

    public interface PipOptionsListener {
        void onSubmit();

        void onCancel();
    }

}

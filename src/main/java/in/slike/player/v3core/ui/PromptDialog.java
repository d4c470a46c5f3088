/*
 * Shows a modal passcode prompt and checks the entered code against an authentication URL taken
 * from a Stream. The caller passes the event id, an optional preset code, the stream and a
 * listener through setData. onCreateDialog inflates the layout, wires the buttons and the back
 * key, and applies that data to the views. Pressing join runs processNow, which reads the field
 * and calls Volley authUser; on success it cancels the dialog and hands the response to the
 * listener. Cancel and back both cancel the dialog and report a negative click.
 */
package in.slike.player.v3core.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import in.slike.player.v3core.R;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.utils.SAException;
import in.slike.player.v3core.utils.Volley;

public class PromptDialog extends DialogFragment {

    public interface PromptDialogListener {
        void onDialogPositiveClick(DialogFragment dialog, Object response);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    PromptDialogListener mListener;
    private EditText txtPass;
    private TextView txterror;
    private Button btnCancel, btnJoinNow;
    private String evtid = null, passCode = null;
    private Stream stream = null;
    /**
     * True while an authentication request is pending, so repeated join presses do not start more
     * requests. It is cleared when the code is empty and again in the request callback.
     */
    private boolean disableClick = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Both update calls return at once while txtPass is null, which is the case before
     * onCreateDialog. onCreateDialog repeats them, so the values reach the views whichever comes
     * first, but stream must already be set when the dialog is built.
     */
    public void setData(String evtid, String code, Stream stream, PromptDialogListener listener) {
        this.evtid = evtid;
        this.passCode = code;
        this.stream = stream;
        this.mListener = listener;
        updateInfo();
        updateUIForAccessType();
    }

    private void attachTextChangeListener() {
        txtPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An earlier error message is hidden as soon as the user edits the code.
                txterror.setVisibility(View.GONE);
            }
        });
    }

    private void updateUIForAccessType() {
        if (txtPass == null) return;
        // Access type 1 hides the code field. A preset code that updateInfo placed there is still
        // read by updateVars and sent.
        if (stream.getAccessType() == 1) txtPass.setVisibility(View.GONE);
        else txtPass.setVisibility(View.VISIBLE);
    }

    private void processNow() {
        if (disableClick) return;
        disableClick = true;
        // The code always comes from the field text, so an empty field gives an empty passCode.
        // The request is then skipped and the guard released.
        updateVars();
        if (TextUtils.isEmpty(passCode)) {
            txterror.setVisibility(View.VISIBLE);
            txterror.setText(R.string.please_enter_passcode);
            disableClick = false;
            return;
        }
        txterror.setVisibility(View.GONE);
        txterror.setText("");
        Volley.get().authUser(stream.getAurl(), evtid, passCode, (Object response, SAException error) -> {
            disableClick = false;
            if (error != null) {
                txterror.setVisibility(View.VISIBLE);
                txterror.setText(R.string.enter_valid_passcode);
            } else {
                Dialog dialog = getDialog();
                // If the dialog was already dismissed when the reply arrives, the listener is not
                // told of the success.
                if (dialog == null || !dialog.isShowing()) return;
                dialog.cancel();
                if (mListener != null)
                    mListener.onDialogPositiveClick(PromptDialog.this, response);
            }
        });
    }

    private void updateVars() {
        if (txtPass != null && txtPass.getText().length() > 0) passCode = txtPass.getText().toString();
        else passCode = "";
    }

    private void updateInfo() {
        if (txtPass != null && !TextUtils.isEmpty(passCode)) txtPass.setText(passCode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SlikeRoundedAlertDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.user_prompt, null);

        txtPass = view.findViewById(R.id.passcode);
        txterror = view.findViewById(R.id.txterror);
        btnCancel = view.findViewById(R.id.cancel);
        btnJoinNow = view.findViewById(R.id.joinNow);

        attachTextChangeListener();
        updateInfo();
        updateUIForAccessType();

        // Back is consumed and handled like Cancel. Since the dialog is made non-cancelable below,
        // this listener is what closes it on back.
        builder.setView(view).setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                getDialog().cancel();
                if (mListener != null)
                    mListener.onDialogNegativeClick(PromptDialog.this);

                return true;
            }
            return false;
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
                if (mListener != null)
                    mListener.onDialogNegativeClick(PromptDialog.this);
            }
        });

        btnJoinNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processNow();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Outside touches and back do not dismiss the dialog by default; only Cancel, the key
        // listener or a successful check close it.
        dialog.setCancelable(false);
        dialog.setOnShowListener(dialogInterface -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> processNow()));
        return dialog;
    }
}

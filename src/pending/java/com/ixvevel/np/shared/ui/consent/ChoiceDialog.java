package com.ixvevel.np.shared.ui.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.binding.ElectionDialogBinding;
import com.ixvevel.np.shared.election.candidatelisting.LanguageAdapter;

import java.util.List;

/**
 * Dialog that lets the user pick one value from a list.
 */
public class ChoiceDialog extends AlertDialog implements View.OnClickListener {

    private final OnValueSelectedListener listener;
    private String selectedValue;
    private final String defaultValue;

    /**
     * The listener is only called from the positive button; a null listener makes that button just
     * close the dialog.
     */
    public ChoiceDialog(Context context, String selectedValue, String defaultValue, OnValueSelectedListener listener) {
        super(context);
        this.listener = listener;
        this.selectedValue = selectedValue;
        this.defaultValue = defaultValue;
    }

    private void setSelectedValue(String value) {
        selectedValue = value;
    }

    /**
     * Mutates the caller's list: the default value is inserted at index 0 unless the first entry
     * already matches it ignoring case, so the default is always selectable first.
     */
    public void setContent(String title, String subtitle, List<String> values) {
        // Ensure default value is in list
        if (values.isEmpty() || !values.get(0).equalsIgnoreCase(defaultValue)) {
            values.add(0, defaultValue);
        }

        ElectionDialogBinding binding = ElectionDialogBinding.inflate(LayoutInflater.from(getContext()));

        binding.btnPositive.setOnClickListener(this);
        binding.btnNegative.setOnClickListener(this);
        binding.btnPositive.setText(title);
        binding.btnNegative.setText(subtitle);

        binding.electionRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // The adapter reports taps through setSelectedValue, so selectedValue tracks the user's
        // last pick until a button is pressed.
        LanguageAdapter adapter = new LanguageAdapter(values, selectedValue, this::setSelectedValue);
        binding.electionRecyclerView.setAdapter(adapter);

        setView(binding.getRoot());

        // Neither back nor an outside touch closes the dialog; only the two buttons do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Transparent window so only the layout's own background shows
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnPositive && listener != null) {
            // Picking the default reports an empty string, so callers see "" rather than the
            // default label. selectedValue must be non-null here. The comparison is
            // case-sensitive, unlike the check in setContent.
            listener.onValueSelected(selectedValue.equals(defaultValue) ? "" : selectedValue);
        } else if (viewId == R.id.btnNegative) {
            dismiss();
        }
        // Runs after every click, so the negative branch dismisses twice and any other view also
        // closes the dialog.
        dismiss();
    }

    public interface OnValueSelectedListener {
        void onValueSelected(String value);
    }
}

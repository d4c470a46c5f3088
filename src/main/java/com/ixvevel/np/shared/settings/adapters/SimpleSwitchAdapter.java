/*
 * Shows one on/off switch whose state is stored as a boolean under the given key in the
 * preferences from PrefsHelper; the title comes from the option texts. Binding reads the value,
 * defaulting to on, and sets the switch with the listener detached, then reattaches this adapter.
 * Each user toggle writes the new state back straight away.
 */
package com.ixvevel.np.shared.settings.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.ixvevel.np.data.model.dialogs.OptionTexts;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

public class SimpleSwitchAdapter extends SingleItemAdapter implements CompoundButton.OnCheckedChangeListener {

    private final String key;
    private final String title;
    private final int language;
    private String selectedLabel;

    /**
     * An inner, non-static class, so its constructor can read the adapter's language field.
     */
    private class SimpleSwitchViewHolder extends ItemHolder {

        private final SwitchCompat swithView;
        private final LanguageFontTextView titleView;

        SimpleSwitchViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            this.swithView = (SwitchCompat) findView(R.id.switch_preference);
            this.titleView = (LanguageFontTextView) findView(R.id.titleText);
            this.titleView.setLanguage(language);
        }
    }

    public SimpleSwitchAdapter(int layoutId, String key, OptionTexts optionTexts, PublicationId publicationId) {
        super(layoutId);
        this.key = key;
        this.title = optionTexts.getPipSettingText();
        this.language = publicationId.languageId;
    }

    private void bindSimpleSwitch(Context context, SimpleSwitchViewHolder view) {
        view.titleView.setText(title);
        // Detaching first keeps setChecked from firing onCheckedChanged and rewriting the value
        // just read.
        view.swithView.setOnCheckedChangeListener(null);
        SharedPreferences preferences = PrefsHelper.getPreferences(context);
        // With no stored value, the switch shows as on.
        boolean checked = preferences.getBoolean(key, true);
        view.swithView.setChecked(checked);
        view.swithView.setOnCheckedChangeListener(this);
    }

    /**
     * Looks the preferences up from the context on each call instead of holding them. apply()
     * updates memory at once and writes to disk in the background.
     */
    private void saveSwitchState(Context context, boolean isOn) {
        final SharedPreferences preferences = PrefsHelper.getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit().putBoolean(key, isOn);
        editor.apply();
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        bindSimpleSwitch(holder.getContext2(), (SimpleSwitchViewHolder) holder);
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int layoutId) {
        return new SimpleSwitchViewHolder(viewType, context, parent);
    }



    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.selectedLabel = isChecked ? "On" : "Off";
        // The context comes from the switch itself, so the adapter never needs to keep one.
        saveSwitchState(buttonView.getContext(), isChecked);
    }


}

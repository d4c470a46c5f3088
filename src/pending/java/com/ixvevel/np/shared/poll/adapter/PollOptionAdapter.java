package com.ixvevel.np.shared.poll.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvevel.np.data.model.poll.PollOption;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for poll options; pollType 1 renders a selectable active-poll row, 2 a result row
 * with a percentage bar, anything else gets no holder.
 */
public class PollOptionAdapter extends ListAdapter {
    /**
     * Index of the chosen option, or -1 when none is chosen; only one option can be chosen at a
     * time.
     */
    private int selectedPosition = -1;
    private int pollType = -1;
    private final int optionMaxWidth;
    private ArrayList<PollOption> options;
    /**
     * Option number of the chosen option, kept in step with selectedPosition; empty when nothing
     * is chosen.
     */
    private String selectedOptionId = "";


    public PollOptionAdapter(int type, int pollType) {
        super(type);
        this.pollType = pollType;
        // Full-width bar length is twelve fourteenths of the screen width, e.g. 1080 px gives 925
        // px.
        optionMaxWidth = Resources.getSystem().getDisplayMetrics().widthPixels * 12 / 14;
    }

    private void bindActivePoll(final ActiveOptionHolder holder, int position) {
        holder.optionText.setText(options.get(position).getOptionDesc());
        // Selected row is drawn bold with the selected background and a checked box; every other
        // row is reset, since holders are recycled.
        if (selectedPosition == position) {
            holder.optionText.setTypeface(Typeface.DEFAULT_BOLD);
            holder.optionParent.setBackgroundResource(R.drawable.bg_poll_selected);
            holder.optionCheckBox.setChecked(true);
        } else {
            holder.optionText.setTypeface(Typeface.DEFAULT);
            holder.optionParent.setBackgroundColor(holder.optionParent.getResources().getColor(R.color.poll_item_grey_colour));
            holder.optionCheckBox.setChecked(false);

        }
        holder.optionParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the chosen option again clears the choice; tapping another moves it
                // there.
                final int i = position;
                holder.optionParent.setTag(i);
                if (selectedPosition != i) {
                    selectedPosition = i;
                    selectedOptionId = options.get(position).getOptionNo();
                } else {
                    selectedPosition = -1;
                    selectedOptionId = "";
                }
                // Every row is rebound so the previously chosen row loses its highlight.
                notifyItemRangeChanged(0, options.size());
            }
        });
    }

    /**
     * Binds an old poll's result row and animates its percentage bar once.
     */
    private void bindOldPoll(final OldOptionHolder holder, int position) {
        final PollOption option = options.get(position);
        holder.optionText.setText(option.getOptionDesc());
        holder.percentText.setText(option.getPercent() + "%");
        RelativeLayout.LayoutParams optionBarLayoutParam = (RelativeLayout.LayoutParams) holder.bgImage.getLayoutParams();
        // Bar width is the share of optionMaxWidth, e.g. 40% of 925 px gives 370 px.
        optionBarLayoutParam.width = (int) (optionMaxWidth * options.get(position).getPercent() / 100.0f);
        holder.bgImage.setLayoutParams(optionBarLayoutParam);
        // The option's selected flag marks that its bar has already animated, so rebinding does
        // not replay it.
        if (!option.isSelected()) {
            animateOptionBar(holder.bgImage);
            option.setSelected(true);
        }
    }

    private void animateOptionBar(View barView) {
        // Scales only on x from 0 to full width, pivoting on the left edge, so the bar grows
        // rightward.
        ScaleAnimation optionAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f);
        optionAnimation.setFillAfter(true);
        optionAnimation.setDuration(750);
        barView.startAnimation(optionAnimation);
    }

    public int getPollType() {
        return pollType;
    }

    public String getSelectedOptionId() {
        return selectedOptionId;
    }

    /**
     * Rebinds all rows after the type changes; options must already be set through replaceAll.
     */
    public void setPollType(int pollType) {
        this.pollType = pollType;
        notifyItemRangeChanged(0, options.size());
    }

    @Override
    public void bindItem(ItemHolder holder, int position, Object item) {
        super.bindItem(holder, position, item);
        if (holder instanceof ActiveOptionHolder) {
            bindActivePoll((ActiveOptionHolder) holder, position);
        } else if (holder instanceof OldOptionHolder) {
            bindOldPoll((OldOptionHolder) holder, position);
        }
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int layout, int type) {
        // Holder class follows pollType, not the layout passed in; computeItemViewType gives the
        // matching layout.
        if (pollType == 1) {
            return new ActiveOptionHolder(layout, context, parent, type);
        } else if (pollType == 2) {
            return new OldOptionHolder(layout, context, parent);
        }
        return null;
    }

    @Override
    protected int computeItemViewType(int position) {
        return  pollType == 1 ? R.layout.layout_active_poll_option : pollType == 2 ? R.layout.layout_old_poll_option : 0;
    }

    @Override
    public void replaceAll(List l) {
        // Keeps a typed reference for binding; the list passed in must be an ArrayList of
        // PollOption or the cast fails.
        options = (ArrayList<PollOption>) l;
        super.replaceAll(l);
    }

    private class ActiveOptionHolder extends ItemHolder {

        private final LanguageFontTextView optionText;
        private final CheckBox optionCheckBox;
        private final LinearLayout optionParent;

        protected ActiveOptionHolder(int layoutRes, Context context, ViewGroup parent, int type) {
            super(layoutRes, context, parent);
            optionText = (LanguageFontTextView) findView(R.id.tv_option);
            optionCheckBox = (CheckBox) findView(R.id.poll_checkbox);
            optionParent = (LinearLayout) findView(R.id.rl_parent);
        }
    }

    private class OldOptionHolder extends ItemHolder {

        private final ImageView bgImage;
        private final LanguageFontTextView optionText;
        private final TextView percentText;

        protected OldOptionHolder(int layoutRes, Context context, ViewGroup parent) {
            super(layoutRes, context, parent);
            bgImage = (ImageView) findView(R.id.image_bg);
            optionText = (LanguageFontTextView) findView(R.id.tv_option);
            percentText = (TextView) findView(R.id.tv_percentage);
        }
    }
}

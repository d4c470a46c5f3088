package com.ixvevel.np.shared.sections.reorder;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.recycler.adapters.swipe.ItemTouchAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.nplogger.AppLogger;

import java.util.List;

/**
 * The draggable section list. Each multi-widget item carries a counter number that is recomputed
 * after every change.
 */
public class ReorderSectionAdapter extends ListAdapter<SectionItem> implements ItemTouchAdapter {
    private final BaseDetailAdapter sectionAdapter;
    private final int language;
    private ReorderListener listener;
    private boolean counterVisible;
    private ItemTouchHelper itemTouchHelper;
    /**
     * -1 means no drag is in progress.
     */
    private int pressedPosition = -1;
    private int movedToPosition = -1;
    private int counterOffset = 0;

    public ReorderSectionAdapter(int layoutId, BaseDetailAdapter sectionAdapter, PublicationId publicationConfig) {
        super(layoutId);
        this.sectionAdapter = sectionAdapter;
        this.language = publicationConfig.languageId;
    }

    private void bindSection(final ReorderSectionViewHolder holder, final int position, final SectionItem item) {
        holder.titleView.setText(item.getName());
        holder.titleView.setTextColor(item.getSectionColor(AppUtils.getNavItemTextColor(holder.titleView.getContext())));
        // Selected items show a checkbox normally and their counter number while dragging;
        // unselected items show neither.
        holder.checkbox.setVisibility(item.isMultiWidget() && !counterVisible ? View.VISIBLE : View.INVISIBLE);
        holder.counterView.setVisibility(item.isMultiWidget() && counterVisible ? View.VISIBLE : View.INVISIBLE);
        holder.counterView.setText(String.valueOf(item.getViewCount()));
        // The listener is replaced on each bind so it captures the current item and holder.
        holder.getItemView().setOnClickListener(null); // Remove old listeners
        holder.getItemView().setOnClickListener(v -> onItemClicked(item, holder, v));
        // The position is captured at bind time, so it is only correct until the next rebind.
        holder.getItemView().setOnLongClickListener(v -> onItemLongPressed(holder, position, v));
        holder.getItemView().setOnTouchListener((v, event) -> {
            return false;
        });
        holder.dragHandle.setOnTouchListener((v, event) -> onItemTouched(position, holder, v, event));
        holder.dragHandle.setOnClickListener(v -> {});
    }

    private void onItemClicked(final SectionItem item, final ReorderSectionViewHolder holder, View view) {
        // A tap toggles the item: a selected item becomes unselected and the other way round.
        item.setUserSelected(!item.isMultiWidget());
        holder.checkbox.setVisibility(item.isMultiWidget() && !counterVisible ? View.VISIBLE : View.INVISIBLE);
        renumberItems(getItems());
        notifyDataSetChanged();
    }

    private boolean onItemLongPressed(ReorderSectionViewHolder holder, int position, View v) {
        // Calls the touch helper with the holder, as onItemTouched does on ACTION_DOWN.
        itemTouchHelper.z(holder);
        pressedPosition = position;
        if (listener != null) {
            listener.onReorderStarted();
        }
        // Returns false, so the long press is not consumed.
        return false;
    }

    private boolean onItemTouched(int position, ReorderSectionViewHolder holder, View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pressedPosition = position;
            itemTouchHelper.z(holder);
        }
        // Fires on every touch event, not only ACTION_DOWN; the fragment handles repeated calls.
        if (listener != null) {
            listener.onReorderStarted();
        }
        return false;
    }

    @Override
    public void onItemDismissed(int position) {
        // do nothing
    }

    /**
     * Only selected items are numbered, with no gaps. Example: with offset 2 and items [sel,
     * unsel, sel], the counts are 3 and 4.
     */
    private void renumberItems(List<? extends SectionItem> items) {
        if (items != null && items.size() > 0) {
            int hideCount = 0;
            for (int i = 0; i < items.size(); i++) {
                SectionItem item = items.get(i);
                if (item.isMultiWidget()) {
                    item.setViewCount((i + 1) - hideCount + counterOffset);
                } else {
                    hideCount++;
                }
            }
        }
    }

    @Override
    public void bindItem(SingleTypeAdapter.ItemHolder viewHolder, int position, SectionItem item) {
        super.bindItem(viewHolder, position, item);
        ReorderSectionViewHolder holder = (ReorderSectionViewHolder) viewHolder;
        bindSection(holder, position, item);
    }

    public void setListener(ReorderListener listener) {
        this.listener = listener;
    }

    public void setCounterVisible(boolean counterVisible) {
        this.counterVisible = counterVisible;
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    public void setCounterOffset(int offset) {
        this.counterOffset = offset;
    }

    @Override
    public void onDragFinished() {
        try {
            // An item moved upwards gets selected
            if (pressedPosition > movedToPosition && movedToPosition != -1)
            {
                getItems().get(movedToPosition).setUserSelected(true);
                renumberItems(getItems());
                // Passes the list as the payload for row 0 only, while the numbers of other rows
                // may also change.
                notifyItemChanged(0, getItems());
            }
            pressedPosition = -1;
            movedToPosition = -1;
            if (listener != null) {
                listener.onReorderEnded();
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        return new ReorderSectionViewHolder(layoutId, context, parent, language);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Positions in the combined adapter are turned into indices within this list before the
        // backing list is changed.
        final int fromIdx = sectionAdapter.getEntry(fromPosition).position;
        final int toIdx = sectionAdapter.getEntry(toPosition).position;
        movedToPosition = toIdx;
        getItems().add(toIdx, getItems().remove(fromIdx));
        notifyItemMoved(fromIdx, toIdx);
        renumberItems(getItems());
        notifyItemRangeChanged(0, getItemCount());
        // Returns false even though the move has already been applied.
        return false;
    }

    @Override
    public void replaceAll(List<? extends SectionItem> newData) {
        // Numbering happens before the base class stores the data, so the first bind already shows
        // the right counters.
        renumberItems(newData);
        super.replaceAll(newData);
    }

    public interface ReorderListener {
        void onReorderStarted();

        void onReorderEnded();
    }

    public static class ReorderSectionViewHolder extends SingleTypeAdapter.ItemHolder {
        public LanguageFontTextView titleView;
        public TextView counterView;
        public CheckBox checkbox;
        public ImageView dragHandle;

        public ReorderSectionViewHolder(int layoutId, Context context, ViewGroup parent, int language) {
            super(layoutId, context, parent);
            titleView = (LanguageFontTextView) findView(R.id.title);
            counterView = (TextView) findView(R.id.counter_value);
            checkbox = (CheckBox) findView(R.id.checkbox);
            dragHandle = (ImageView) findView(R.id.section_drag);
            titleView.setLanguage(language);
        }
    }
}

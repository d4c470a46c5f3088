/*
 * Screen for editing home sections. One vertical RecyclerView is backed by a combined adapter that
 * chains a header, the pinned list, an empty spacer and the draggable reorder list, in that order.
 * onCreate reads the edition and builds the adapters; bindViewHolder fills both lists from
 * RecommendSections, sets the adapter and attaches the ItemTouchHelper. When a drag starts, both
 * lists switch to numbered display; when it ends, a delayed refresh switches them back. Picking a
 * default runs a background task that reloads the home sections before the choice is saved.
 */
package com.ixvevel.np.shared.sections.reorder;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.swipe.DragPolicy;
import com.ixvevel.np.recycler.adapters.swipe.SwipeDragCallback;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.RecommendSections;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.seldeLix.SeldeLixManager;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.nplogger.AppLogger;

import java.util.ArrayList;

public class ReorderFragment extends RecyclerFragment implements ReorderSectionAdapter.ReorderListener, DragPolicy, PinnedSectionAdapter.PinnedSectionListener {

    private ReorderSectionAdapter reorderSection;
    private PinnedSectionAdapter pinnedSection;
    private BaseDetailAdapter sectionAdapter;
    private ItemTouchHelper itemTouchHelper;
    private PublicationId config;
    /**
     * Last refresh posted by onReorderEnded, kept so a newer drag end can cancel it.
     */
    private Runnable refreshTask;

    /**
     * loadSections sets the recycler adapter before setupAdapter attaches the touch helper. Both
     * rely on the adapters built in onCreate.
     */
    private void setupSections() {
        loadSections();
        setupAdapter();
    }

    private void readArguments(Bundle input) {
        config = BundleBuilder.getEdition(input);
    }

    /**
     * Notifies the whole combined range so both lists rebind with their counters hidden.
     */
    private void refreshAfterReorder() {
        pinnedSection.setCounterMode(false);
        reorderSection.setCounterVisible(false);
        sectionAdapter.notifyItemRangeChanged(0, sectionAdapter.getItemCount());
    }

    /**
     * Passes the current activity to ActivityStateManager.exitActivity.
     */
    private void notifyAppWidgets() {
        ActivityStateManager.getInstance(getActivity()).exitActivity(getActivity());
    }

    /**
     * Posted to the handler, so the call runs after the current message finishes, after the order
     * has been saved.
     */
    private void scheduleWidgetUpdate() {
        getHandler().post(() -> notifyAppWidgets());
    }

    /**
     * The current reorder items are copied into a new list before saving. Analytics fire only when
     * save returns non-empty names; with publication "pub" and language names "lang", the category
     * is "reordercategory-pub-lang-add".
     */
    private void saveReorderOrder() {
        String sectionNames = RecommendSections.getInstance(getActivity()).save(getActivity(), new ArrayList<>(reorderSection.getItems()));
        if (!TextUtils.isEmpty(sectionNames)) {
            String path = "reordercategory-" + config.publicationName + "-" + AppUtils.getSelectedLanguageNames(getActivity()) + "-add";
            AnalyticsTracker.trackEventWithCategory(getActivity(), path, "reorder", sectionNames);
        }
    }

    /**
     * A null list leaves its adapter unchanged. The pinned count becomes the reorder offset before
     * reorderSection.replaceAll, which renumbers at once, so numbering continues after the pinned
     * rows: with 3 pinned sections, the first counted reorder item shows 4.
     */
    private void loadSections() {
        RecommendSections sections = RecommendSections.getInstance(getActivity());
        ArrayList<SectionItem> defaultList = sections.getHomeSections();
        if (defaultList != null) {
            pinnedSection.replaceAll(defaultList);
            reorderSection.setCounterOffset(defaultList.size());
        }

        ArrayList<SectionItem> list = sections.getDisplaySections();
        if (list != null) {
            reorderSection.replaceAll(list);
        }
        reorderSection.setListener(this);
        setRecyclerAdapter(sectionAdapter);
    }

    /**
     * The callback moves items in reorderSection and asks this fragment, as DragPolicy, which rows
     * may drag. The helper is also handed to reorderSection so long presses and handle touches can
     * start a drag. The recycler view must already exist.
     */
    private void setupAdapter() {
        SwipeDragCallback callback = new SwipeDragCallback(reorderSection, this);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(getViewHolder().getRecyclerView());
        reorderSection.setItemTouchHelper(itemTouchHelper);
    }

    private void trackEditCategory() {
        AnalyticsTracker.trackEvent(getActivity(), "Home/EditCategory");
    }

    /**
     * Ignored once the fragment is detached, because the task and the save both need the activity.
     */
    @Override
    public void onDefaultSelected(SectionItem item) {
        if (getActivity() != null) {
            new LoadCategoryTask(item).execute();
        }
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder viewHolder, View view, RecyclerView parent) {

    }

    /**
     * Saves the current order, posts the activity-state call and always returns true.
     */
    @Override
    public boolean shouldRetry() {
        saveReorderOrder();
        scheduleWidgetUpdate();
        return true;
    }

    /**
     * The posted refresh runs 200 ms after the latest drag end. For example, drag ends at 0 ms and
     * 100 ms give a single refresh at 300 ms.
     */
    @Override
    public void onReorderEnded() {
        // Replace any pending refresh so only the latest one runs
        if (refreshTask != null) {
            getHandler().removeCallbacks(refreshTask);
        }
        refreshTask = () -> refreshAfterReorder();
        getHandler().postDelayed(refreshTask, 200L);
    }

    /**
     * The reorder list can call this on every touch event, and each call rebinds every row of the
     * combined adapter.
     */
    @Override
    public void onReorderStarted() {
        pinnedSection.setCounterMode(true);
        reorderSection.setCounterVisible(true);
        sectionAdapter.notifyItemRangeChanged(0, sectionAdapter.getItemCount());
    }

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View root) {
        return new ReorderFragmentViewHolder(root, R.id.recyclerView);
    }

    /**
     * The header text is shown before the lists are loaded and wired.
     */
    @Override
    protected void bindViewHolder(RecyclerFragment.RecyclerHolder holder, Bundle state) {
        super.bindViewHolder(holder, state);
        setupTheme();
        setupSections();
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getNavigationIcon() {
        return WidgetDrawables.getBackArrowIcon(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_navigation_reorder;
    }

    /**
     * Arguments must be read before createAdapters, because the adapters read config.languageId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
        createAdapters();
    }

    /**
     * Only reorder rows can be dragged; the header, pinned rows and spacer stay fixed.
     */
    @Override
    public boolean canDrag(RecyclerView parent, RecyclerView.ViewHolder holder) {
        return holder instanceof ReorderSectionAdapter.ReorderSectionViewHolder;
    }

    /**
     * Returns the startPosition that the combined adapter reports for a global position; the
     * pinned list uses it as its row number.
     */
    @Override
    public int getSectionPosition(int itemPos) {
        return sectionAdapter.locateItemInfo(itemPos).startPosition;
    }

    /**
     * An edit-category event is tracked on every resume, not only the first.
     */
    @Override
    protected void setResumed(boolean resume) {
        super.setResumed(resume);
        if (resume) {
            trackEditCategory();
        }
    }

    /**
     * The order of addAdapter calls sets the display order. The reorder adapter keeps the combined
     * adapter to translate drag positions.
     */
    private void createAdapters() {
        sectionAdapter = new BaseDetailAdapter();
        pinnedSection = new PinnedSectionAdapter(R.layout.item_pinned_section, this, config);
        reorderSection = new ReorderSectionAdapter(R.layout.item_reorder_section, sectionAdapter, config);

        sectionAdapter.addAdapter(new HeaderSectionAdapter(R.layout.item_header_section, config.languageId));
        sectionAdapter.addAdapter(pinnedSection);
        sectionAdapter.addAdapter(new EmptySectionAdapter(R.layout.item_empty_section));
        sectionAdapter.addAdapter(reorderSection);
    }

    /**
     * Saves the chosen uid and English name. Replacing the pinned list also clears its cached
     * default, so the radios show the new choice. Any exception is logged and swallowed.
     */
    private void setDefaultSection(ArrayList<SectionItem> list, SectionItem selectedItem) {
        try {
            if (getActivity() != null) {
                AppUtils.saveDefaultHomeSection(getActivity(), selectedItem.getUid(), selectedItem.getSectionNameEnglish());
                if (pinnedSection != null) {
                    pinnedSection.replaceAll(list);
                }
                SeldeLixManager.setup(getActivity());
                AnalyticsTracker.trackEventWithCategory(getActivity(), "ChangeDefault", "Tap", selectedItem.getDisplayName());
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Holds the layout's progress bar view and uses a vertical, non-reversed linear layout.
     */
    public static class ReorderFragmentViewHolder extends RecyclerFragment.RecyclerHolder {
        public final View progressBar;

        ReorderFragmentViewHolder(View root, int recyclerId) {
            super(root, recyclerId);
            progressBar = root.findViewById(R.id.progressbar);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            return new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        }
    }

    /**
     * Loads the home sections off the main thread, then saves the chosen default on the main
     * thread.
     */
    private class LoadCategoryTask extends AsyncTask<Void, Void, ArrayList<SectionItem>> {
        private final SectionItem selectedItem;
        private ProgressBar progressBar;

        LoadCategoryTask(SectionItem selectedItem) {
            this.selectedItem = selectedItem;
        }

        @Override
        protected ArrayList<SectionItem> doInBackground(Void... voids) {
            // Starts as an empty list, so a detached fragment yields no sections and onPostExecute
            // changes nothing.
            ArrayList<SectionItem> result = new ArrayList<>();
            if (getActivity() != null) {
                RecommendSections sections = RecommendSections.getInstance(getActivity());
                result = sections.getHomeSections();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<SectionItem> sectionItems) {
            super.onPostExecute(sectionItems);
            // Both the save and the progress-bar hiding are skipped when no sections came back.
            if (!sectionItems.isEmpty()) {
                setDefaultSection(sectionItems, selectedItem);
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressBar = new ProgressBar(getActivity(), null, R.layout.layout_progress_bar);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the edit-categories header text from the feed state, using the edition's language.
     */
    private void setupTheme() {
        AppUtils.showFragmentMessage(this, MasterFeedManager.getFeedState(getActivity()).getEditCategoriesHeader(), config.languageId);
    }
}

package com.ixvevel.np.shared.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixvevel.np.data.model.home.match.CalendarItem;
import com.ixvevel.np.data.model.home.match.MatchInfo;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.widget.cricket.CricketWidget;

/**
 * Data-binding implementation that pushes three models onto fifteen views. Item fields drive the
 * first group of views, detail fields the second, and state fields the title rows and the
 * visibility of two date views.
 */
public class ArticleDetailBindingImpl extends com.ixvevel.np.shared.binding.BaseItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the barrier has an id without a binding expression; slot 14 of the bindings array
        // must match the index cast in the private constructor.
        sViewsWithIds.put(R.id.barrier, 14);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ArticleDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps the fifteen tagged views (slots 0 to 14) into an array; each index must match the
        // casts below or a ClassCastException follows.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ArticleDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LanguageFontTextView) bindings[1]
            , (androidx.constraintlayout.widget.Barrier) bindings[14]
            , (LanguageFontTextView) bindings[12]
            , (LanguageFontTextView) bindings[13]
            , (ImageView) bindings[4]
            , (LanguageFontTextView) bindings[2]
            , (LanguageFontTextView) bindings[3]
            , (LanguageFontTextView) bindings[6]
            , (LanguageFontTextView) bindings[5]
            , (ImageView) bindings[9]
            , (LanguageFontTextView) bindings[7]
            , (LanguageFontTextView) bindings[8]
            , (LanguageFontTextView) bindings[11]
            , (LanguageFontTextView) bindings[10]
            );
        // Clearing the binding tags keeps the data-binding tag strings out of view tags that other
        // code may read.
        this.title.setTag(null);
        this.titleTwo.setTag(null);
        this.titleThree.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.thumbImage.setTag(null);
        this.title3.setTag(null);
        this.title4.setTag(null);
        this.title5.setTag(null);
        this.titleFour.setTag(null);
        this.thumbImageTwo.setTag(null);
        this.titleSix.setTag(null);
        this.titleSeven.setTag(null);
        this.titleEight.setTag(null);
        this.titleNine.setTag(null);
        setRootTag(root);
        // Starts with every expression marked dirty, so the first executeBindings fills all views
        // even if no model is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 3 is the "invalidate all" bit; each group test in executeBindings includes
                // 0x8, so this one bit forces every group to rebind.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setStateModel(@Nullable CalendarItem StateModel) {
        this.mStateModel = StateModel;
        synchronized(this) {
            // Flag 1 (0x2) together with invalidate-all selects the state-model group via mask
            // 0xa.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.ixvevel.np.shared.BR.stateModel);
        super.requestRebind();
    }
    @Override
    public void setItemModel(@Nullable MatchInfo ItemModel) {
        this.mItemModel = ItemModel;
        synchronized(this) {
            // Flag 0 (0x1) together with invalidate-all forms mask 0x9 for the item-model group.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.ixvevel.np.shared.BR.itemModel);
        super.requestRebind();
    }
    @Override
    public void setDetailModel(@Nullable MatchInfo DetailModel) {
        this.mDetailModel = DetailModel;
        synchronized(this) {
            // Flag 2 (0x4) together with invalidate-all forms mask 0xc for the detail-model group.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.ixvevel.np.shared.BR.detailModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean templateToDisplay = false;
        java.lang.String pubName = null;
        int hideDateView = 0;
        float alphaWrapper = 0f;
        com.ixvevel.np.data.model.home.match.MatchInfo itemModel = mItemModel;
        java.lang.String fSummary = null;
        java.lang.String believeCount = null;
        com.ixvevel.np.data.model.home.match.CalendarItem StateModel = mStateModel;
        java.lang.String believeRate = null;
        com.ixvevel.np.data.model.home.match.MatchInfo DetailModel = mDetailModel;
        java.lang.String hl = null;
        java.lang.String step = null;
        boolean descTitle = false;
        java.lang.String cookingTime = null;
        java.lang.String pubDate = null;
        boolean detailCollapse = false;
        float detailAlphaWrapper = 0f;
        java.lang.String detailPubName = null;
        java.lang.String detailPubDate = null;
        java.lang.String detailHl = null;
        java.lang.String detailFSummary = null;
        java.lang.String detailBelieveCount = null;

        // Item group: mask 0x9 = item model bit (0x1) or invalidate-all (0x8).
        if ((dirtyFlags & 0x9L) != 0) {


                if (itemModel != null) {
                    // read ItemModel.isCollapse()
                    templateToDisplay = itemModel.isCollapse();
                    // read ItemModel.getPubName()
                    pubName = itemModel.getPubName();
                    // read ItemModel.getPubDate()
                    pubDate = itemModel.getPubDate();
                    // read ItemModel.getHl()
                    hl = itemModel.getHl();
                    // read ItemModel.getFSummary()
                    fSummary = itemModel.getFSummary();
                    // read ItemModel.getBelieveCount()
                    believeCount = itemModel.getBelieveCount();
                }
            if((dirtyFlags & 0x9L) != 0) {
                // Records which branch of the collapse ternary was taken (0x80 collapsed, 0x40
                // expanded); nothing later in this method reads these bits.
                if(templateToDisplay) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


                // read ItemModel.isCollapse() ? 0.5f : 1f
                alphaWrapper = ((templateToDisplay) ? (0.5f) : (1f));
        }
        // State group: mask 0xa = state model bit (0x2) or invalidate-all (0x8).
        if ((dirtyFlags & 0xaL) != 0) {


                if (StateModel != null) {
                    // read StateModel.isSuperOver()
                    descTitle = StateModel.isSuperOver();
                    // read StateModel.getDescTitle()
                    believeRate = StateModel.getDescTitle();
                    // read StateModel.getStep()
                    step = StateModel.getStep();
                    // read StateModel.getCookingTime()
                    cookingTime = StateModel.getCookingTime();
                }
            if((dirtyFlags & 0xaL) != 0) {
                if(descTitle) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read StateModel.isSuperOver() ? View.VISIBLE : View.GONE
                hideDateView = ((descTitle) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Detail group: mask 0xc = detail model bit (0x4) or invalidate-all (0x8).
        if ((dirtyFlags & 0xcL) != 0) {


                if (DetailModel != null) {
                    // read DetailModel.isCollapse()
                    detailCollapse = DetailModel.isCollapse();
                    // read DetailModel.getPubName()
                    detailPubName = DetailModel.getPubName();
                    // read DetailModel.getPubDate()
                    detailPubDate = DetailModel.getPubDate();
                    // read DetailModel.getBelieveCount()
                    detailBelieveCount = DetailModel.getBelieveCount();
                    // read DetailModel.getHl()
                    detailHl = DetailModel.getHl();
                    // read DetailModel.getFSummary()
                    detailFSummary = DetailModel.getFSummary();
                }
            if((dirtyFlags & 0xcL) != 0) {
                if(detailCollapse) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }


                // read DetailModel.isCollapse() ? 0.5f : 1f
                detailAlphaWrapper = ((detailCollapse) ? (0.5f) : (1f));
        }
        if ((dirtyFlags & 0xaL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, cookingTime);
            // setTextOrHide is used for the state titles rather than plain setText, so these two
            // rows go through CricketWidget's own null handling.
            CricketWidget.setTextOrHide(this.titleTwo, believeRate);
            CricketWidget.setTextOrHide(this.titleThree, step);
            // title4 and titleSeven carry the item and detail publish dates, yet their visibility
            // follows only the state model.
            this.title4.setVisibility(hideDateView);
            this.titleSeven.setVisibility(hideDateView);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            // View.setAlpha exists only from API 11; the guard skips alpha on older builds while
            // text and images still bind.
            if (androidx.databinding.ViewDataBinding.getBuildSdkInt() >= 11) {
                this.thumbImage.setAlpha(alphaWrapper);
                this.title3.setAlpha(alphaWrapper);
                this.title5.setAlpha(alphaWrapper);
                this.titleFour.setAlpha(alphaWrapper);
            }
            // The pub name is passed as the image source to CricketWidget.loadImage.
            CricketWidget.loadImage(this.thumbImage, pubName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title3, hl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title4, pubDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title5, fSummary);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleFour, believeCount);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            if (androidx.databinding.ViewDataBinding.getBuildSdkInt() >= 11) {
                this.thumbImageTwo.setAlpha(detailAlphaWrapper);
                this.titleSix.setAlpha(detailAlphaWrapper);
                this.titleEight.setAlpha(detailAlphaWrapper);
                this.titleNine.setAlpha(detailAlphaWrapper);
            }
            // The detail group mirrors the item group, targeting the second thumbnail and the
            // titleSix to titleNine views.
            CricketWidget.loadImage(this.thumbImageTwo, detailPubName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleSix, detailHl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleSeven, detailPubDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleEight, detailFSummary);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleNine, detailBelieveCount);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemModel
        flag 1 (0x2L): stateModel
        flag 2 (0x4L): detailModel
        flag 3 (0x8L): invalidate all
        flag 4 (0x10L): stateModel.isSuperOver() ? View.VISIBLE : View.GONE
        flag 5 (0x20L): stateModel.isSuperOver() ? View.VISIBLE : View.GONE
        flag 6 (0x40L): itemModel.isCollapse() ? 0.5f : 1f
        flag 7 (0x80L): itemModel.isCollapse() ? 0.5f : 1f
        flag 8 (0x100L): detailModel.isCollapse() ? 0.5f : 1f
        flag 9 (0x200L): detailModel.isCollapse() ? 0.5f : 1f
    flag mapping end*/
}

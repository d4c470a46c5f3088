package com.ixvevel.np.shared.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ixvevel.np.data.model.home.match.CalendarItem;
import com.ixvevel.np.data.model.home.match.MatchInfo;
import com.ixvevel.np.shared.BR;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Generated implementation using dirtyFlags bits: 2 marks match changed, 4 marks invalidate all,
 * and the mask 6 covers both.
 */
public class CricketItemNewBindingImpl extends CricketItemNewBinding {
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEW_IDS;
    private long dirtyFlags;
    private final ConstraintLayout mainLayout;

    static {
        ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(8);
        INCLUDES = includes;
        // Index 1 (mainLayout) contains the included score layout, which is stored in slot 6 of
        // the binding array.
        includes.setIncludes(1, new String[]{"cricket_score_item"}, new int[]{6}, new int[]{R.layout.cricket_score_item});
        SparseIntArray sparseIntArray = new SparseIntArray();
        VIEW_IDS = sparseIntArray;
        // parent_container has no binding expression but is kept in slot 7 so the cardView field
        // can reach it.
        sparseIntArray.put(R.id.parent_container, 7);
    }

    public CricketItemNewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 8, INCLUDES, VIEW_IDS));
    }

    @Override
    public void setMatch(@Nullable CalendarItem calendarItem) {
        this.match = calendarItem;
        // The flag is set under the lock because executeBindings reads and clears dirtyFlags on
        // another path under the same lock.
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(BR.match);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirty;
        boolean z;
        boolean z2;
        String str;
        MatchInfo matchInfo;
        MatchInfo matchInfo2;
        int i;
        int i2;
        String str2;
        String str3;
        String str4;
        int i3;
        int i4;
        // Taking a snapshot and clearing at once makes changes made during binding schedule
        // another pass instead of being lost.
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        CalendarItem calendarItem = this.match;
        int i5 = 0;
        // Only a match change or a full invalidation needs the values read; other bits leave the
        // views untouched.
        if ((dirty & 6) != 0) {
            if (calendarItem != null) {
                z = calendarItem.hasLiveText();
                boolean isSuperOver = calendarItem.isSuperOver();
                str = calendarItem.getMatchHeader();
                MatchInfo team = calendarItem.getTeam("teama");
                str3 = calendarItem.getLiveText();
                boolean z3 = isSuperOver;
                str2 = str;
                z2 = z3;
                matchInfo2 = calendarItem.getTeam("teamb");
                matchInfo = team;
                str4 = calendarItem.getSuperOverTitle();
            } else {
                matchInfo = null;
                matchInfo2 = null;
                z = false;
                z2 = false;
                str = null;
                str2 = null;
                str3 = null;
                str4 = null;
            }
            long j2 = dirty & 6;
            if (j2 != 0) {
                // These bits (64/32, 16/8) record which branch the conditionals took; nothing
                // later reads them.
                dirty |= z ? 64L : 32L;
            }
            if ((dirty & 6) != 0) {
                dirty |= z2 ? 16L : 8L;
            }
            // 0 is View.VISIBLE and 8 is View.GONE, so teamALayout is shown only when live text
            // exists and footerText only for a super over.
            i3 = z ? 0 : 8;
            i2 = z2 ? 0 : 8;
            str = str2;
            i5 = i3;
            i = i2;
            // Swap so matchInfo2 ends up as teama (item model) and matchInfo as teamb (detail
            // model).
            MatchInfo matchInfo3 = matchInfo2;
            matchInfo2 = matchInfo;
            matchInfo = matchInfo3;
            i4 = i5;
        } else {
            i = 0;
            matchInfo = null;
            matchInfo2 = null;
            i4 = 0;
            str = null;
            str3 = null;
            str4 = null;
        }
        if ((6 & dirty) != 0) {
            this.scoreItem.setStateModel(calendarItem);
            this.scoreItem.setItemModel(matchInfo2);
            this.scoreItem.setDetailModel(matchInfo);
            this.teamALayout.setVisibility(i4);
            TextViewBindingAdapter.setText(this.subtitleText, str3);
            TextViewBindingAdapter.setText(this.titleText, str);
            TextViewBindingAdapter.setText(this.footerText, str4);
            this.footerText.setVisibility(i);
        }
        // Runs on every pass so that pending changes in the included binding are applied even when
        // this binding's own flags are clear.
        ViewDataBinding.executeBindingsOn(this.scoreItem);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // A rebind is still pending when the included score binding is dirty, even if this
        // binding's flags are clear.
        return this.scoreItem.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 4 is the invalidate-all bit, which the mask 6 picks up on the next execution.
            this.dirtyFlags = 4L;
        }
        this.scoreItem.invalidateAll();
        requestRebind();
    }

    private CricketItemNewBindingImpl(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // Array slots map as 0 root, 2 footer, 3 title, 4 teamA, 5 subtitle, 6 included score, 7
        // card; slot 1 is mainLayout.
        super(bindingComponent, view, 1, (RelativeLayout) objArr[0], (BaseItemBinding) objArr[6], (LinearLayout) objArr[4], (TextView) objArr[5], (LanguageFontTextView) objArr[3], (CardView) objArr[7], (LanguageFontTextView) objArr[2]);
        // All bits set, so the first pass treats everything as dirty.
        this.dirtyFlags = -1L;
        this.rootLayout.setTag(null);
        setContainedBinding(this.scoreItem);
        this.teamALayout.setTag(null);
        this.subtitleText.setTag(null);
        this.titleText.setTag(null);
        ConstraintLayout constraintLayout = (ConstraintLayout) objArr[1];
        this.mainLayout = constraintLayout;
        constraintLayout.setTag(null);
        this.footerText.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}

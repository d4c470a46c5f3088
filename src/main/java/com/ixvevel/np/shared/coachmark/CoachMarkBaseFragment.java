/*
 * Base for a frameless, transparent coach-mark dialog whose guide content subclasses draw in
 * setupGuide, which runs right after the view holder is bound. Any click routed to onClick, and
 * any pause, dismisses it. dismiss tells the CoachMarkListener once. If the normal dismissal or
 * that callback throws, it removes the fragment with a transaction that allows state loss. show
 * likewise falls back to adding itself in such a transaction.
 */
package com.ixvevel.np.shared.coachmark;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.shared.R;

public class CoachMarkBaseFragment extends BaseFragment {
    private CoachMarkListener listener;
    private boolean dismissNotified;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_coachmark_screen_guide;
    }

    @Override
    protected CoachMarkViewHolder createViewHolder(View rootView) {
        return new CoachMarkViewHolder(rootView);
    }

    /**
     * Subclasses register this fragment as the click listener on guide views, so a tap on any of
     * them closes the guide. Failures are only printed.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before onCreateDialog builds the dialog, as setStyle requires.
        setStyle(DialogFragment.STYLE_NO_FRAME, 2);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, Bundle savedInstanceState) {
        super.bindViewHolder(holder, savedInstanceState);
        setupGuide();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // A transparent window lets the screen behind show around the guide views.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    /**
     * Empty hook for subclasses. The view holder is already bound when it runs, so getViewHolder
     * is usable.
     */
    protected void setupGuide() {

    }

    @Override
    public CoachMarkViewHolder getViewHolder() {
        return (CoachMarkViewHolder) super.getViewHolder();
    }

    public void setListener(CoachMarkListener listener) {
        this.listener = listener;
    }

    public CoachMarkListener getListener() {
        return listener;
    }

    /**
     * Leaving the screen closes the guide instead of keeping it for the return.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
            // If no listener was set, this throws and falls into the manual removal below, and
            // onDismiss is then not called. The listener is told once, though the removal's
            // onPause calls this again.
            if (!dismissNotified) {
                listener.onDismiss();
                dismissNotified = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Null when the fragment is not attached, in which case nothing is removed.
                if (getFragmentManager() != null) {
                    FragmentTransaction t = getFragmentManager().beginTransaction();
                    t.remove(this);
                    t.commitAllowingStateLoss();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * If the normal show throws, for example because state was already saved, the fragment is
     * added with commitAllowingStateLoss instead. A second failure is only printed.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                FragmentTransaction t = manager.beginTransaction();
                t.add(this, tag);
                t.commitAllowingStateLoss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * CoachMarkFragment asks only for position 0.
     */
    public interface CoachMarkListener {
        CoachMarkItem getItem(int pos);

        void onDismiss();
    }

    /**
     * Holds the views one guide step uses. The first entry of views is snapshotted, targetView and
     * descriptionView are added as text panels, and highlightView, when set, adds a larger
     * tutorial background.
     */
    public static class CoachMarkItem {
        private final View[] views;
        private final View targetView;
        private final View descriptionView;
        private final View highlightView;

        public CoachMarkItem(View[] views, View targetView, View descriptionView, View highlightView, int mode) {
            this.views = views;
            this.targetView = targetView;
            this.highlightView = highlightView;
            this.descriptionView = descriptionView;
        }

        public View getTargetView() {
            return targetView;
        }

        public View getHighlightView() {
            return highlightView;
        }

        public View[] getViews() {
            return views;
        }

        public View getDescriptionView() {
            return descriptionView;
        }

    }

    /**
     * guideContainer takes absolutely positioned guide views, and containerLayout is made
     * clickable to dismiss.
     */
    public class CoachMarkViewHolder extends BaseFragment.ViewHolder {
        public final LinearLayout containerLayout;
        public final AbsoluteLayout guideContainer;

        public CoachMarkViewHolder(final View view) {
            super(view);
            guideContainer = (AbsoluteLayout) view.findViewById(R.id.guideContainer);
            containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
        }

        public AbsoluteLayout getGuideContainer() {
            return guideContainer;
        }

    }
}

/*
 * Shows the remove target at the bottom of the screen during a long press on the bubble; dropping
 * the bubble on it stops the service.
 */
package com.ixvevel.np.shared.floatingWidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvevel.np.shared.R;

public class RemoveDropView extends FloatingWidgetBase {
    private View removeImageView;

    public RemoveDropView(Context context) {
        super(context);
        initView();
    }

    protected void initView() {
        if (removeImageView != null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.floating_remove_widget, this);
        removeImageView = view.findViewById(R.id.removeImageView);
    }

    /**
     * Unlike the big card, this view sets the requested visibility immediately in every case. When
     * it is attached and the visibility changes, it also starts a show or hide animation on
     * itself.
     */
    public void setVisibilityWithAnimation(int visibility) {
        int currentVisibility = getVisibility();
        if (attached && visibility != currentVisibility) {
            if (visibility == VISIBLE) {
                playAnimation(this, R.anim.floating_bubble_remove_show);
            } else {
                playAnimation(this, R.anim.floating_bubble_remove_hide);
            }
        }
        setVisibility(visibility);
    }
}

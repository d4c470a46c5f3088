/*
 * A placeholder screen that inflates the empty layout into a bare holder and, once bound, may
 * schedule removing itself from the back stack.
 */
package com.ixvevel.np.core.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.ixvevel.np.core.R;

public class EmptyFragment extends BaseFragment {

    private boolean refreshPending;


    /**
     * Returns at once unless refreshPending is set; otherwise it posts popBackStack on the
     * fragment's handler to run 100 ms later, after the bind step has returned.
     */
    private void postRefresh() {
        if (!refreshPending) {
            return;
        }
        //noinspection Convert2MethodRef
        getHandler().postDelayed(() -> popBackStack(), 100);

    }


    @Override
    protected void bindViewHolder(ViewHolder holder, Bundle savedState) {
        super.bindViewHolder(holder, savedState);
        postRefresh();
    }

    @NonNull
    @Override
    protected EmptyHolder createViewHolder(@NonNull View view) {
        return new EmptyHolder(view);
    }

    private static class EmptyHolder extends ViewHolder {
        public EmptyHolder(View rootView) {
            super(rootView);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_empty;
    }
}

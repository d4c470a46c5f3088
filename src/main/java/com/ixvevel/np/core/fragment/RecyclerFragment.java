/*
 * Base for list screens whose holder finds a RecyclerView by id, configures it and takes its
 * layout manager from the subclass. Binding registers the fragment as the item-click listener and
 * turns off change animations, and resetState detaches that listener again. The adapter is kept in
 * a field and handed the fragment's request manager. It is placed on the RecyclerView whenever a
 * holder exists, so onActivityCreated reapplies it for an adapter set earlier. When the network
 * comes back, the adapter is told to flush its pending errors.
 */
package com.ixvevel.np.core.fragment;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ixvevel.np.recycler.OnRecyclerItemClickListener;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;

public abstract class RecyclerFragment<T extends RecyclerFragment.RecyclerHolder>
        extends BaseFragment<T>
        implements OnRecyclerItemClickListener {

    public abstract static class RecyclerHolder extends ViewHolder {

        private final RecyclerView recyclerView;

        /**
         * createLayoutManager is called from this constructor, so a subclass version runs before
         * the subclass's own fields are assigned and must not depend on them.
         */
        public RecyclerHolder(View rootView, @IdRes int recyclerId) {
            super(rootView);
            recyclerView = rootView.findViewById(recyclerId);

            recyclerView.setSaveFromParentEnabled(true);
            recyclerView.setSaveEnabled(true);
            recyclerView.setHasFixedSize(true);

            recyclerView.setLayoutManager(createLayoutManager(rootView.getContext()));
        }

        @NonNull
        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        @NonNull
        protected abstract RecyclerView.LayoutManager createLayoutManager(@NonNull Context context);

    }

    public final String positionKey = "firstVisiblePosition";

    @Override
    public void resetState() {
        if (getViewHolder() != null) {
            OnRecyclerItemClickListener.attach(getViewHolder().getRecyclerView(), null);
        }
        super.resetState();
    }

    @Override
    public void saveState(Bundle savedState) {
        RecyclerHolder holder = getViewHolder();
        if (holder != null) {
            // Stores the layout position of child 0, the first view currently laid out, or 0 when
            // the list has no children; a list scrolled so item 12 is the first laid-out view
            // saves 12.
            savedState.putInt(positionKey, holder.getRecyclerView().getChildCount() == 0 ? 0 : holder.getRecyclerView().getChildLayoutPosition(holder.getRecyclerView().getChildAt(0)));
        }
        super.saveState(savedState);
    }

    private NetworkRecyclerAdapter recyclerAdapter;

    public NetworkRecyclerAdapter getRecyclerAdapter() {
        return recyclerAdapter;
    }

    @Nullable
    @Override
    public T getViewHolder() {
        return super.getViewHolder();
    }

    @Override
    protected void bindViewHolder(T holder, Bundle savedState) {
        super.bindViewHolder(holder, savedState);
        RecyclerView rv = holder.getRecyclerView();
        // The cast that follows needs a SimpleItemAnimator on the view, such as RecyclerView's
        // default one; turning off change animations keeps updated items from cross-fading.
        OnRecyclerItemClickListener.attach(rv, this);
        ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public void setRecyclerAdapter(NetworkRecyclerAdapter adapter) {
        recyclerAdapter = adapter;
        if (recyclerAdapter != null) {
            recyclerAdapter.setRequestQueue(getRequestManager());
        }
        T holder = getViewHolder();
        if (holder != null) {
            // Skips setAdapter when this adapter is already attached, since setting it again makes
            // RecyclerView drop and rebind every item view.
            if (holder.getRecyclerView().getAdapter() != adapter) {
                holder.getRecyclerView().setAdapter(adapter);
            }
        }
    }

    @Override
    public void onNetworkChanged(NetworkInfo activeNetworkInfo, boolean networkAvailable) {
        super.onNetworkChanged(activeNetworkInfo, networkAvailable);
        if (networkAvailable) {
            if (getRecyclerAdapter() != null) {
                getRecyclerAdapter().flushPendingErrors(true);
            }
        }
    }


    @CallSuper
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        cancelRequests();
        //noinspection ConstantConditions
        setRecyclerAdapter(getRecyclerAdapter());
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    protected abstract T createViewHolder(@NonNull View view);

    /** Plain list screens read nothing aloud; article screens answer from the tts settings. */
    protected boolean isTtsAvailable() {
        return false;
    }

    /** Called when the screen's view state (content, loading, error) changes; no-op by default. */
    protected void onViewStateChanged(int state) {
    }

}

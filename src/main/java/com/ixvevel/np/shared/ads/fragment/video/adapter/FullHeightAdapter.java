/*
 * Single-item adapter that can force its one view to a height taken from a HeightProvider.
 * createHolder builds the holder, clears its item offsets and keeps it in a field. In portrait it
 * applies the height at once; otherwise it only records landscape mode. Callers can later call
 * applyHeight and setLandscape on that kept holder, so applyHeight works only after createHolder
 * has run.
 */
package com.ixvevel.np.shared.ads.fragment.video.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;

public class FullHeightAdapter extends SingleItemAdapter {

	private boolean isLandscapeMode;
	/**
	 * The holder created by createHolder, kept so applyHeight can resize the same view later; it
	 * is null until createHolder runs.
	 */
	private SingleTypeAdapter.ItemHolder viewHolder;
	private final HeightProvider heightProvider;

	public interface HeightProvider {
		int getHeight();
	}

	public FullHeightAdapter(int resId, HeightProvider heightProvider) {
		super(resId);
		this.heightProvider = heightProvider;
	}

	private int getFixedHeight() {
		// With no provider the height becomes 0.
		return heightProvider == null ? 0 : heightProvider.getHeight();
	}

	@Override
	public SingleTypeAdapter.ItemHolder createHolder(Context ctx, ViewGroup parent, int typeResId, int requestId) {
		viewHolder = new SingleTypeAdapter.ItemHolder(typeResId, ctx, parent) {
			@Override
			public void computeOffsets(Rect outRect, RecyclerView.LayoutManager layoutParams, int recyclePosition, int dataPosition) {
				super.computeOffsets(outRect, layoutParams, recyclePosition, dataPosition);
				// Runs after super so that any offsets super set are overwritten, leaving no
				// decoration space around the item.
				outRect.set(0, 0, 0, 0);
			}
		};
		// Only portrait applies the height here; in landscape the layout's own height stays and
		// isLandscapeMode is set true, and this method never sets it back to false.
		if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			applyHeight();
		} else {
			isLandscapeMode = true;
		}
		return viewHolder;
	}

	public boolean isLandscape(){
		return isLandscapeMode;
	}

	public void applyHeight() {
		ViewGroup.LayoutParams params = viewHolder.getItemView().getLayoutParams();
		params.height = getFixedHeight();
		viewHolder.getItemView().setLayoutParams(params);
	}

	public void setLandscape(boolean isLandscapeMode) {
		this.isLandscapeMode = isLandscapeMode;
	}
}

/*
 * Adds a fixed gap below each RecyclerView item by setting the bottom offset to the pixel height
 * given at construction, leaving the other offsets as they were passed in.
 */
package in.slike.player.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalItemSpaceDecorator extends RecyclerView.ItemDecoration {
    private final int verticalSpaceHeight;

    public VerticalItemSpaceDecorator(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = verticalSpaceHeight;
    }

}

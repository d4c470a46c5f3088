/*
 * Rotates pages around the Y axis so that adjacent pages meet like faces of a cube while
 * scrolling.
 */
package com.ixvevel.np.shared.ui.fragment.home.cube.pager;

import android.view.View;

public class CubeTransformer extends BaseTransformer {
    @Override
    public void transformPage(View page, int pageIndex, float positionOffset) {

        if (isInRange(positionOffset)) {

            // The right page pivots on its left edge and the left page on its right edge; offset
            // 0.5 gives 45 degrees, -0.5 gives -45.
            if (isRight(positionOffset)) {
                page.setPivotX(0);
                page.setRotationY( 90f * positionOffset);
            } else if (isLeft(positionOffset)) {
                page.setPivotX(page.getWidth());
                page.setRotationY(90f * positionOffset);
            } else {
                page.setRotationY(0);
            }
        } else {
            // Pages more than one page away are reset to no rotation.
            page.setRotationY(0);
        }
    }
}

/*
 * An image view that, once given a positive height ratio, takes its height from its measured
 * width; otherwise it measures as a plain AppCompatImageView.
 */
package com.ixvevel.np.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

class CustomImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(
        context, attrs
    ) {
        private var heightRatio = 0f

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            if (heightRatio > 0f) {
                val measuredWidth: Int = View.MeasureSpec.getSize(widthMeasureSpec)
                if (measuredWidth != 0) {
                    val newHeight = (measuredWidth * heightRatio).toInt()
                    // The computed height is also written into layoutParams, not only into the
                    // measured size; e.g. width 400 and ratio 0.5 give height 200.
                    layoutParams.height = newHeight
                    setMeasuredDimension(measuredWidth, newHeight)
                    return
                }
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        fun setHeightRatio(ratio: Float) {
            heightRatio = ratio
            // Layout is requested from a posted runnable, so the new ratio applies on a later
            // layout pass.
            post { this.requestLayout() }
        }
    }

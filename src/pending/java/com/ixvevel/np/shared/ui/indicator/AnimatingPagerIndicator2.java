/*
 * A pager-indicator layout that inflates its binding into itself. It then reads background,
 * unselected and selected colours from the Indicator styleable, falling back to the palette's
 * defaults. The three background views take the background colour, and the selected-dot view gets
 * a solid drawable tinted with the selected colour. Dot radius and spacing are derived from
 * density, and the static helpers work without an instance.
 */
package com.ixvevel.np.shared.ui.indicator;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvevel.np.shared.R;

import java.util.ArrayList;

import theme.ColorPalette;

import databinding.IndicatorLayoutBinding;

public class AnimatingPagerIndicator2 extends RelativeLayout {
   private final ArrayList<AnimatorSet> animators;
   private final int animationDuration = 200;
   int backgroundColor;
   int currentIndex;
   int dotSize;
   private int dotSpacing;
   LinearLayout dotContainer;
   Handler handler;
   View indicatorView;
   private int dotRadius;
   int selectedColor;
   int selectedIndex;
   int unselectedColor;

   public AnimatingPagerIndicator2(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.animators = new ArrayList();
      this.currentIndex = 0;
      this.selectedIndex = 0;
      this.dotRadius = 0;
      this.initViews(context, attrs);
   }

   private void initViews(Context context, AttributeSet attrs) {
      // dpToPx truncates. At density 2.625, 4 dp gives 10.5, which becomes 10, so the spacing is
      // 20 pixels.
      this.dotRadius = dpToPx(context, 4.0F);
      this.dotSpacing = this.dotRadius * 2;
      // Looper.myLooper() returns the constructing thread's looper.
      this.handler = new Handler(Looper.myLooper());
      IndicatorLayoutBinding binding = IndicatorLayoutBinding.inflate(LayoutInflater.from(context), this, true);
      this.indicatorView = binding.selectedDot;
      this.dotContainer = binding.dotContainer;
      View leadingBackground = binding.leadingBackground;
      View centerBackground = binding.centerBackground;
      View trailingBackground = binding.trailingBackground;
      Resources.Theme theme = context.getTheme();
      int[] indicatorAttrs = R.styleable.Indicator;
      TypedArray typedArray = theme.obtainStyledAttributes(attrs, indicatorAttrs, 0, 0);

      try {
         // The default array needs at least three colours: index 0 is the background, 1 is
         // unselected and 2 is selected.
         int[] defaultColors = ColorPalette.getIndicatorColors(context);
         this.backgroundColor = typedArray.getColor(R.styleable.Indicator_background_color, defaultColors[0]);
         this.unselectedColor = typedArray.getColor(R.styleable.Indicator_dot_unselected_color, defaultColors[1]);
         this.selectedColor = typedArray.getColor(R.styleable.Indicator_dot_selected_color, defaultColors[2]);
         this.dotSize = 10;
         // The cast requires dot_solid to be a shape drawable. Any other type throws
         // ClassCastException here, and the finally block still recycles the TypedArray.
         GradientDrawable dotDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.dot_solid);
         dotDrawable.setColor(this.selectedColor);
         leadingBackground.setBackgroundColor(this.backgroundColor);
         centerBackground.setBackgroundColor(this.backgroundColor);
         trailingBackground.setBackgroundColor(this.backgroundColor);
         this.indicatorView.setBackground(dotDrawable);
      } finally {
         typedArray.recycle();
      }

   }

   public static int dpToPx(Context context, float dp) {
      return (int)(dp * context.getResources().getDisplayMetrics().density);
   }

   /**
    * Reads the whole display width in pixels from system resources, not this view's width.
    */
   public static int getScreenWidth() {
      return Resources.getSystem().getDisplayMetrics().widthPixels;
   }
}

/*
 * A dialog that lets the user pick a recipe rating on a seek bar and hands a positive score to a
 * RatingListener. Its texts come from the feed's RecipeTextModel, read once in the constructor.
 * setupViews must run before show, since it inflates the binding and sets the view. Until then
 * binding is null and any click just closes the dialog.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.rating;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvevel.np.data.model.config.recipe.RecipeTextModel;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.binding.RecipeRatingDialogBinding;
import com.ixvevel.np.shared.ui.fragment.news.detail.recipe.adapter.RecipeRatingAdapter;

import app.article.parser.ContentUtils;

public class RatingDialog extends AlertDialog implements View.OnClickListener {

    private final RecipeTextModel recipeText;
    private final RecipeRatingAdapter.RatingListener listener;
    private RecipeRatingDialogBinding binding;

    public RatingDialog(@NonNull Context context, @Nullable RecipeRatingAdapter.RatingListener listener) {
        super(context);
        this.recipeText = MasterFeedManager.getFeedState(context)
                .getRecipeTextModel();
        this.listener = listener;
    }

    /**
     * rating indexes getRatingLabels, so every seek-bar step needs a label of the form
     * value::hint; a label without "::" makes s[1] throw. Example: "4::Great" sets the bar to 4.0,
     * the number to "4" and the hint to "Great". Submit turns black and bold above step 0, and
     * grey and normal at 0.
     */
    private void bindItem(int rating) {
        String[] s = recipeText.getRatingLabels().get(rating)
                .split("::");
        binding.ratingBar.setRating(ContentUtils.parseFloatOrZero(s[0]));
        binding.rating.setText(s[0]);
        binding.hint.setText(s[1]);
        if (rating > 0) {
            binding.submit.setTextColor(Color.parseColor("#000000"));
            binding.submit.setTypeface(binding.submit.getTypeface(), Typeface.BOLD);
        } else {
            binding.submit.setTextColor(Color.parseColor("#a1a1a1"));
            binding.submit.setTypeface(binding.submit.getTypeface(), Typeface.NORMAL);
        }
    }

    public void setupViews(Context context, int language) {
        binding = RecipeRatingDialogBinding.inflate(LayoutInflater.from(context));
        binding.title.setLanguage(language);
        binding.cancel.setLanguage(language);
        binding.submit.setLanguage(language);
        binding.title.setText(recipeText.getTitle());
        binding.cancel.setText(recipeText.getCancelText());
        binding.submit.setText(recipeText.getSubmitText());
        // Every progress change, whether from the user or from code, rebinds the rating row.
        binding.ratingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bindItem(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        binding.cancel.setOnClickListener(this);
        binding.submit.setOnClickListener(this);
        binding.ratingSeekBar.setProgress(0);
        setView(binding.getRoot());
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void submitRating() {
        // Nothing happens when there is no listener, no binding, or a rating of zero or less, so
        // tapping submit at zero leaves the dialog open.
        if (listener == null || binding == null || binding.ratingBar.getRating() <= 0) return;
        float score = binding.ratingBar.getRating();
        listener.onRatingSubmitted(score);
        close();
    }

    private void close() {
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Submit tries to send the rating; any other click, cancel included, dismisses the dialog.
        if (binding != null && v == binding.submit) {
            submitRating();
        } else {
            close();
        }
    }
}

package com.ixvevel.np.shared.ui.fragment.news.detail.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Spinner adapter backed by a fixed array; the base class's own list is never filled, so every
 * count and item call is overridden to read the array.
 */
public class MovieRatingAdapter extends ArrayAdapter<String> {

    private final String[] items;
    private final Context context;
    private final int language;

    public MovieRatingAdapter(Context context, String[] items, int language) {
        // The base class receives only this layout; both views are inflated here with their own
        // layouts.
        super(context, R.layout.comment_movie_rating_item);
        this.items = items;
        this.context = context;
        this.language = language;
    }

    @Override
    public String getItem(int i) {
        return items[i];
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewgroup) {
        // Recycled views are reused as they are; language and text are set again on every call so
        // a reused view never shows stale text.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.comment_movie_rating_spinner, viewgroup, false);
        }
        LanguageFontTextView tv = view.findViewById(R.id.movie_review_spinner_dropdown_view);
        tv.setLanguage(language);
        tv.setText(getItem(i));
        return view;
    }

    @Override
    public View getDropDownView(final int i, View view, ViewGroup viewgroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.comment_movie_rating_item, viewgroup, false);
        }
        LanguageFontTextView tv = view.findViewById(R.id.movie_review_spinner_view);
        tv.setLanguage(language);
        tv.setText(getItem(i));
        return view;
    }

}

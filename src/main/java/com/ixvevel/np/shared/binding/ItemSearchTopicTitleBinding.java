/*
 * Gives typed access to the date-time and title texts of a search topic row. inflate creates the
 * row detached, adds it to the parent only when asked, and passes the root to bind, which also
 * accepts any row that is already inflated. bind resolves the date-time view before the title and
 * builds the binding only when both exist.
 */
package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds R.layout.item_search_topic_title, whose root must be a LinearLayout holding both text
 * views.
 */
public final class ItemSearchTopicTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LanguageFontTextView searchTopicDatetime;

  @NonNull
  public final LanguageFontTextView searchTopicTitle;

  /**
   * Reached only from bind, once both lookups have returned views.
   */
  private ItemSearchTopicTitleBinding(@NonNull LinearLayout rootView,
      @NonNull LanguageFontTextView searchTopicDatetime,
      @NonNull LanguageFontTextView searchTopicTitle) {
    this.rootView = rootView;
    this.searchTopicDatetime = searchTopicDatetime;
    this.searchTopicTitle = searchTopicTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The parent is still passed so the row gets its layout params from the XML size attributes.
   */
  @NonNull
  public static ItemSearchTopicTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand when attachToParent is true; parent must be non-null
    // in that case.
    View root = inflater.inflate(R.layout.item_search_topic_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchTopicTitleBinding bind(@NonNull View rootView) {
    // Keeps the last looked-up id so the exception names the missing view.
    int id;
    missingId: {
      // Example: a row missing both views breaks here, so the message names search_topic_datetime
      // and the title is never searched.
      id = R.id.search_topic_datetime;
      LanguageFontTextView searchTopicDatetime = rootView.findViewById(id);
      if (searchTopicDatetime == null) {
        break missingId;
      }

      id = R.id.search_topic_title;
      LanguageFontTextView searchTopicTitle = rootView.findViewById(id);
      if (searchTopicTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ItemSearchTopicTitleBinding((LinearLayout) rootView, searchTopicDatetime,
          searchTopicTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.photoview.PhotoView;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binds R.layout.election_map_adapter; the root ConstraintLayout is exposed both as getRoot and as
 * rootLayout.
 */
public final class ElectionMapAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView imgZoomIn;

  @NonNull
  public final ImageView imgZoomOut;

  @NonNull
  public final PhotoView svgMap;

  @NonNull
  public final LanguageFontTextView txtNotes;

  @NonNull
  public final LanguageFontTextView txtNotesTitle;

  @NonNull
  public final LanguageFontTextView txtSource;

  private ElectionMapAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout, @NonNull ImageView imgZoomIn,
      @NonNull ImageView imgZoomOut, @NonNull PhotoView svgMap,
      @NonNull LanguageFontTextView txtNotes, @NonNull LanguageFontTextView txtNotesTitle,
      @NonNull LanguageFontTextView txtSource) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.imgZoomIn = imgZoomIn;
    this.imgZoomOut = imgZoomOut;
    this.svgMap = svgMap;
    this.txtNotes = txtNotes;
    this.txtNotesTitle = txtNotesTitle;
    this.txtSource = txtSource;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ElectionMapAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; with attachToParent true, a null parent throws from addView.
    View root = inflater.inflate(R.layout.election_map_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ElectionMapAdapterBinding bind(@NonNull View rootView) {
    // Holds the id under lookup so the message after the block names the missing view.
    int id;
    missingId: {
      // rootLayout is the root itself rather than a looked-up child, so it can never be reported
      // missing, but a non-ConstraintLayout root throws ClassCastException here.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.imgZoomIn;
      ImageView imgZoomIn = rootView.findViewById(id);
      if (imgZoomIn == null) {
        break missingId;
      }

      id = R.id.imgZoomOut;
      ImageView imgZoomOut = rootView.findViewById(id);
      if (imgZoomOut == null) {
        break missingId;
      }

      id = R.id.svgMap;
      PhotoView svgMap = rootView.findViewById(id);
      if (svgMap == null) {
        break missingId;
      }

      id = R.id.txtNotes;
      LanguageFontTextView txtNotes = rootView.findViewById(id);
      if (txtNotes == null) {
        break missingId;
      }

      id = R.id.txtNotesTitle;
      LanguageFontTextView txtNotesTitle = rootView.findViewById(id);
      if (txtNotesTitle == null) {
        break missingId;
      }

      id = R.id.txtSource;
      LanguageFontTextView txtSource = rootView.findViewById(id);
      if (txtSource == null) {
        break missingId;
      }

      // rootView and rootLayout refer to the same object.
      return new ElectionMapAdapterBinding((ConstraintLayout) rootView, rootLayout, imgZoomIn,
          imgZoomOut, svgMap, txtNotes, txtNotesTitle, txtSource);
    }
    // Reached only by break, with id naming the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

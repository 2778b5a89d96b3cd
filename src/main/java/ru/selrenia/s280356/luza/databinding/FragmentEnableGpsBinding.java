/*
 * Connects the views of the fragment_enable_gps layout to typed fields, so callers can reach the
 * two buttons, the barrier, the image and the text without doing their own id lookups. Both
 * inflate overloads build the layout and pass its root to bind. bind looks up each child by id in
 * a fixed order and creates the holder only when all five are found. The fields are final and set
 * once in the private constructor, so an instance stays tied to one inflated tree.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.selrenia.s280356.luza.R;

/**
 * bind is the only caller of the private constructor and rejects any missing view, so every field
 * of an instance is non-null.
 */
@SuppressWarnings("all")
public final class FragmentEnableGpsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton bNo;

  @NonNull
  public final MaterialButton bYes;

  @NonNull
  public final Barrier barrierInfo;

  @NonNull
  public final ImageView ivIllustration;

  @NonNull
  public final TextView tvInfo;

  private FragmentEnableGpsBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton bNo,
      @NonNull MaterialButton bYes, @NonNull Barrier barrierInfo,
      @NonNull ImageView ivIllustration, @NonNull TextView tvInfo) {
    this.rootView = rootView;
    this.bNo = bNo;
    this.bYes = bYes;
    this.barrierInfo = barrierInfo;
    this.ivIllustration = ivIllustration;
    this.tvInfo = tvInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnableGpsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and is not attached; the
    // caller must add getRoot() to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEnableGpsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. parent is passed only so the root's layout params
    // are built for that container. When attachToParent is true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.fragment_enable_gps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnableGpsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.bNo;
      // findChildViewById is generic, so the returned view is cast to the declared type on
      // assignment. A view with this id but of another class throws ClassCastException instead of
      // yielding null.
      MaterialButton bNo = ViewBindings.findChildViewById(rootView, id);
      if (bNo == null) {
        break missingId;
      }

      id = R.id.bYes;
      MaterialButton bYes = ViewBindings.findChildViewById(rootView, id);
      if (bYes == null) {
        break missingId;
      }

      id = R.id.barrierInfo;
      Barrier barrierInfo = ViewBindings.findChildViewById(rootView, id);
      if (barrierInfo == null) {
        break missingId;
      }

      id = R.id.ivIllustration;
      ImageView ivIllustration = ViewBindings.findChildViewById(rootView, id);
      if (ivIllustration == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new FragmentEnableGpsBinding((ConstraintLayout) rootView, bNo, bYes, barrierInfo,
          ivIllustration, tvInfo);
    }
    // Example: if bNo, bYes, barrierInfo and ivIllustration are found but tvInfo is not, id still
    // holds R.id.tvInfo when the block exits, and the message ends with the full resource name,
    // such as "...:id/tvInfo".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

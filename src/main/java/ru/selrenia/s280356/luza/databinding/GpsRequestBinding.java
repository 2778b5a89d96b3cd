/*
 * Binds the gps_request layout to typed fields for its two buttons and one image view. inflate
 * builds the view tree and passes its root to bind. bind looks up bNo, bYes and ivIllustration in
 * that order and throws naming the first missing one; otherwise it wraps them, with the root cast
 * to ConstraintLayout, in a new instance.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.selrenia.s280356.luza.R;

public final class GpsRequestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton bNo;

  @NonNull
  public final MaterialButton bYes;

  @NonNull
  public final ImageView ivIllustration;

  private GpsRequestBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton bNo,
      @NonNull MaterialButton bYes, @NonNull ImageView ivIllustration) {
    this.rootView = rootView;
    this.bNo = bNo;
    this.bYes = bYes;
    this.ivIllustration = ivIllustration;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpsRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to addView below, so bind always receives the inflated root; with
    // attachToParent true the parent must not be null.
    View root = inflater.inflate(R.layout.gps_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpsRequestBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // If bNo is found but bYes is not, the block exits with id set to R.id.bYes, and
    // ivIllustration is never searched.
    missingId: {
      id = R.id.bNo;
      MaterialButton bNo = ViewBindings.findChildViewById(rootView, id);
      if (bNo == null) {
        break missingId;
      }

      id = R.id.bYes;
      MaterialButton bYes = ViewBindings.findChildViewById(rootView, id);
      if (bYes == null) {
        break missingId;
      }

      id = R.id.ivIllustration;
      ImageView ivIllustration = ViewBindings.findChildViewById(rootView, id);
      if (ivIllustration == null) {
        break missingId;
      }

      return new GpsRequestBinding((ConstraintLayout) rootView, bNo, bYes, ivIllustration);
    }
    // The resource name, in package:type/entry form, makes the message name the layout id rather
    // than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the payment_item layout, a ConstraintLayout root holding ten child views: two
 * MaterialButtons, an ImageButton, an ImageView, four TextViews and two plain Views. Either
 * inflate overload builds the tree and hands it to bind, which finds every child by id in a fixed
 * order and returns a holder only when all exist. Nothing here sets text, visibility or listeners,
 * so the caller fills and toggles these views after binding.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.selrenia.s280356.luza.R;

public final class PaymentItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton bDeleteCancel;

  @NonNull
  public final MaterialButton bDeleteConfirm;

  @NonNull
  public final ImageButton ibDelete;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvCardholder;

  @NonNull
  public final TextView tvExpireDate;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleHead;

  /**
   * Plain View, found and null-checked like the typed children; only View methods are available on
   * it without a cast.
   */
  @NonNull
  public final View vDeleteBackground;

  /**
   * Plain View like vDeleteBackground; the layout must still give it this id or bind throws.
   */
  @NonNull
  public final View vIndicator;

  /**
   * Private, so bind is the only caller and every argument is already non-null. Four TextView
   * parameters sit next to each other, so the order here must match the call in bind; swapping two
   * of them would compile and silently bind the wrong view to a field.
   */
  private PaymentItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton bDeleteCancel, @NonNull MaterialButton bDeleteConfirm,
      @NonNull ImageButton ibDelete, @NonNull ImageView ivIcon, @NonNull TextView tvCardholder,
      @NonNull TextView tvExpireDate, @NonNull TextView tvTitle, @NonNull TextView tvTitleHead,
      @NonNull View vDeleteBackground, @NonNull View vIndicator) {
    this.rootView = rootView;
    this.bDeleteCancel = bDeleteCancel;
    this.bDeleteConfirm = bDeleteConfirm;
    this.ibDelete = ibDelete;
    this.ivIcon = ivIcon;
    this.tvCardholder = tvCardholder;
    this.tvExpireDate = tvExpireDate;
    this.tvTitle = tvTitle;
    this.tvTitleHead = tvTitleHead;
    this.vDeleteBackground = vDeleteBackground;
    this.vIndicator = vIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater cannot build layout params for the root, so the layout_*
    // attributes on it are dropped until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaymentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the root itself; when attachToParent is
    // true the root is added below, which throws a NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.payment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Lookups follow field-name order, so the two MaterialButtons are checked first; if several
      // views are missing, the exception names whichever comes first in this sequence.
      id = R.id.bDeleteCancel;
      MaterialButton bDeleteCancel = ViewBindings.findChildViewById(rootView, id);
      if (bDeleteCancel == null) {
        break missingId;
      }

      id = R.id.bDeleteConfirm;
      MaterialButton bDeleteConfirm = ViewBindings.findChildViewById(rootView, id);
      if (bDeleteConfirm == null) {
        break missingId;
      }

      id = R.id.ibDelete;
      ImageButton ibDelete = ViewBindings.findChildViewById(rootView, id);
      if (ibDelete == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tvCardholder;
      TextView tvCardholder = ViewBindings.findChildViewById(rootView, id);
      if (tvCardholder == null) {
        break missingId;
      }

      id = R.id.tvExpireDate;
      TextView tvExpireDate = ViewBindings.findChildViewById(rootView, id);
      if (tvExpireDate == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTitleHead;
      TextView tvTitleHead = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleHead == null) {
        break missingId;
      }

      id = R.id.vDeleteBackground;
      View vDeleteBackground = ViewBindings.findChildViewById(rootView, id);
      if (vDeleteBackground == null) {
        break missingId;
      }

      id = R.id.vIndicator;
      View vIndicator = ViewBindings.findChildViewById(rootView, id);
      if (vIndicator == null) {
        break missingId;
      }

      // The root is cast only after all ten children were found, so a root that is not a
      // ConstraintLayout fails with ClassCastException rather than with the missing-view message.
      return new PaymentItemBinding((ConstraintLayout) rootView, bDeleteCancel, bDeleteConfirm,
          ibDelete, ivIcon, tvCardholder, tvExpireDate, tvTitle, tvTitleHead, vDeleteBackground,
          vIndicator);
    }
    // vIndicator is looked up last, so if only it is absent, nine lookups succeed first, id is
    // R.id.vIndicator, and the message ends in package:id/vIndicator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the order_finished_dialog layout: a FrameLayout root and
 * 21 child views, including buttons, image buttons, a checkbox, a text input with its layout, a
 * RecyclerView, a Barrier, images and text views. Either inflate overload builds the tree and
 * passes it to bind, which resolves every child by id in a fixed order and calls the private
 * constructor only after all 21 are found. Because bind is the only caller of that constructor, a
 * returned binding never holds a null field. All fields are final and set once, so a binding stays
 * tied to the one view tree it was built from.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.selrenia.s280356.luza.R;

public final class OrderFinishedDialogBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns the FrameLayout type rather than
   * a plain View.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button bClose;

  @NonNull
  public final ImageButton bDislike;

  @NonNull
  public final ImageButton bLike;

  @NonNull
  public final MaterialButton bSendFeedback;

  @NonNull
  public final Button bTip10;

  @NonNull
  public final Button bTip100;

  @NonNull
  public final Button bTip20;

  @NonNull
  public final Button bTip50;

  @NonNull
  public final Button bTip500;

  @NonNull
  public final MaterialCheckBox cbBanDriver;

  @NonNull
  public final TextInputEditText etFeedback;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivIllustration;

  /**
   * Only the RecyclerView itself is bound; nothing in this class sets its adapter or layout
   * manager, so the caller must do that before it shows items.
   */
  @NonNull
  public final RecyclerView rvDriverFails;

  @NonNull
  public final TextInputLayout tilFeedback;

  /**
   * Looked up and null-checked like the other children, so the layout must give the barrier this
   * id even though a Barrier only positions other views.
   */
  @NonNull
  public final Barrier tipsBarrier;

  @NonNull
  public final TextView tvDriverFails;

  @NonNull
  public final TextView tvErrorMsg;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only way to get an instance and every argument has passed its null
   * check. Arguments are positional and several share a type, such as the five tip Buttons, so the
   * order here must match the call in bind; a swap would still compile and silently bind the wrong
   * view to a field.
   */
  private OrderFinishedDialogBinding(@NonNull FrameLayout rootView, @NonNull Button bClose,
      @NonNull ImageButton bDislike, @NonNull ImageButton bLike,
      @NonNull MaterialButton bSendFeedback, @NonNull Button bTip10, @NonNull Button bTip100,
      @NonNull Button bTip20, @NonNull Button bTip50, @NonNull Button bTip500,
      @NonNull MaterialCheckBox cbBanDriver, @NonNull TextInputEditText etFeedback,
      @NonNull ImageView ivIcon, @NonNull ImageView ivIllustration,
      @NonNull RecyclerView rvDriverFails, @NonNull TextInputLayout tilFeedback,
      @NonNull Barrier tipsBarrier, @NonNull TextView tvDriverFails, @NonNull TextView tvErrorMsg,
      @NonNull TextView tvInfo, @NonNull TextView tvTips, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bClose = bClose;
    this.bDislike = bDislike;
    this.bLike = bLike;
    this.bSendFeedback = bSendFeedback;
    this.bTip10 = bTip10;
    this.bTip100 = bTip100;
    this.bTip20 = bTip20;
    this.bTip50 = bTip50;
    this.bTip500 = bTip500;
    this.cbBanDriver = cbBanDriver;
    this.etFeedback = etFeedback;
    this.ivIcon = ivIcon;
    this.ivIllustration = ivIllustration;
    this.rvDriverFails = rvDriverFails;
    this.tilFeedback = tilFeedback;
    this.tipsBarrier = tipsBarrier;
    this.tvDriverFails = tvDriverFails;
    this.tvErrorMsg = tvErrorMsg;
    this.tvInfo = tvInfo;
    this.tvTips = tvTips;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderFinishedDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has no container to build layout params for, so the layout_*
    // attributes on the root are dropped until the view is added to a parent that supplies its
    // own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderFinishedDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the inflater returns the root itself rather than the
    // parent; attaching, when asked, is done by addView below, which throws a NullPointerException
    // if parent is null.
    View root = inflater.inflate(R.layout.order_finished_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderFinishedDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    // Lookups run in field-name order, not screen order, so bTip100 is checked before bTip20; if
    // both were missing, the exception would name bTip100.
    missingId: {
      id = R.id.bClose;
      Button bClose = ViewBindings.findChildViewById(rootView, id);
      if (bClose == null) {
        break missingId;
      }

      id = R.id.bDislike;
      ImageButton bDislike = ViewBindings.findChildViewById(rootView, id);
      if (bDislike == null) {
        break missingId;
      }

      id = R.id.bLike;
      ImageButton bLike = ViewBindings.findChildViewById(rootView, id);
      if (bLike == null) {
        break missingId;
      }

      id = R.id.bSendFeedback;
      MaterialButton bSendFeedback = ViewBindings.findChildViewById(rootView, id);
      if (bSendFeedback == null) {
        break missingId;
      }

      id = R.id.bTip10;
      Button bTip10 = ViewBindings.findChildViewById(rootView, id);
      if (bTip10 == null) {
        break missingId;
      }

      id = R.id.bTip100;
      Button bTip100 = ViewBindings.findChildViewById(rootView, id);
      if (bTip100 == null) {
        break missingId;
      }

      id = R.id.bTip20;
      Button bTip20 = ViewBindings.findChildViewById(rootView, id);
      if (bTip20 == null) {
        break missingId;
      }

      id = R.id.bTip50;
      Button bTip50 = ViewBindings.findChildViewById(rootView, id);
      if (bTip50 == null) {
        break missingId;
      }

      id = R.id.bTip500;
      Button bTip500 = ViewBindings.findChildViewById(rootView, id);
      if (bTip500 == null) {
        break missingId;
      }

      id = R.id.cbBanDriver;
      MaterialCheckBox cbBanDriver = ViewBindings.findChildViewById(rootView, id);
      if (cbBanDriver == null) {
        break missingId;
      }

      id = R.id.etFeedback;
      TextInputEditText etFeedback = ViewBindings.findChildViewById(rootView, id);
      if (etFeedback == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.ivIllustration;
      ImageView ivIllustration = ViewBindings.findChildViewById(rootView, id);
      if (ivIllustration == null) {
        break missingId;
      }

      id = R.id.rvDriverFails;
      RecyclerView rvDriverFails = ViewBindings.findChildViewById(rootView, id);
      if (rvDriverFails == null) {
        break missingId;
      }

      id = R.id.tilFeedback;
      TextInputLayout tilFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tilFeedback == null) {
        break missingId;
      }

      id = R.id.tipsBarrier;
      Barrier tipsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (tipsBarrier == null) {
        break missingId;
      }

      id = R.id.tvDriverFails;
      TextView tvDriverFails = ViewBindings.findChildViewById(rootView, id);
      if (tvDriverFails == null) {
        break missingId;
      }

      id = R.id.tvErrorMsg;
      TextView tvErrorMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMsg == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast comes last, so a root of the wrong type shows up as ClassCastException only
      // when all 21 children were found.
      return new OrderFinishedDialogBinding((FrameLayout) rootView, bClose, bDislike, bLike,
          bSendFeedback, bTip10, bTip100, bTip20, bTip50, bTip500, cbBanDriver, etFeedback, ivIcon,
          ivIllustration, rvDriverFails, tilFeedback, tipsBarrier, tvDriverFails, tvErrorMsg,
          tvInfo, tvTips, tvTitle);
    }
    // id holds the last lookup tried, which is the one that returned null; for example, a layout
    // without tvTitle passes the first 20 checks and the message ends in package:id/tvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_first_loading layout into one holder with typed fields for a retry button,
 * five guidelines, a background image, a progress indicator and four text views. inflate builds
 * the layout from R.layout.fragment_first_loading and always routes through bind. bind checks the
 * twelve children one by one in declaration order and stops at the first absent id. A holder
 * exists only when every child was found, so callers never need null checks on its fields. getRoot
 * returns the ConstraintLayout that the layout must have as its root for bind to succeed.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import ru.selrenia.s280356.luza.CustomImageView;
import ru.selrenia.s280356.luza.R;

/**
 * The fields are public and final, so callers read views straight from the holder. The private
 * rootView is exposed only through getRoot.
 */
@SuppressWarnings("all")
public final class FragmentFirstLoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton bRetry;

  /**
   * Guideline is a ConstraintLayout positioning helper with no visible content. Even so, bind
   * treats each of the five guidelines as required, and removing one from the layout makes bind
   * throw.
   */
  @NonNull
  public final Guideline gBottomGuide;

  @NonNull
  public final Guideline gCenter;

  @NonNull
  public final Guideline gLeftGuide;

  @NonNull
  public final Guideline gRightGuide;

  @NonNull
  public final Guideline gTopGuide;

  /**
   * ivBG uses the app's own CustomImageView type. The layout must declare that class for this id,
   * or the generic assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CustomImageView ivBG;

  /**
   * pbIndicator, tvErrorMessage, tvLoading, tvOfflineMessage and tvOfflineTitle are all bound
   * together. Which of them is visible at a time is left to the caller; nothing here changes
   * visibility.
   */
  @NonNull
  public final CircularProgressIndicator pbIndicator;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvOfflineMessage;

  @NonNull
  public final TextView tvOfflineTitle;

  private FragmentFirstLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton bRetry, @NonNull Guideline gBottomGuide, @NonNull Guideline gCenter,
      @NonNull Guideline gLeftGuide, @NonNull Guideline gRightGuide, @NonNull Guideline gTopGuide,
      @NonNull CustomImageView ivBG, @NonNull CircularProgressIndicator pbIndicator,
      @NonNull TextView tvErrorMessage, @NonNull TextView tvLoading,
      @NonNull TextView tvOfflineMessage, @NonNull TextView tvOfflineTitle) {
    this.rootView = rootView;
    this.bRetry = bRetry;
    this.gBottomGuide = gBottomGuide;
    this.gCenter = gCenter;
    this.gLeftGuide = gLeftGuide;
    this.gRightGuide = gRightGuide;
    this.gTopGuide = gTopGuide;
    this.ivBG = ivBG;
    this.pbIndicator = pbIndicator;
    this.tvErrorMessage = tvErrorMessage;
    this.tvLoading = tvLoading;
    this.tvOfflineMessage = tvOfflineMessage;
    this.tvOfflineTitle = tvOfflineTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFirstLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching. The returned root has
    // no parent-derived layout params until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirstLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false for the inflater call, and attaching is done by addView
    // afterwards. This way bind always receives the layout's own root and never the parent. If
    // attachToParent is true and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_first_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFirstLoadingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The lookups run in the same order as the constructor's parameters. The id set just before
      // each lookup is what the error path reports.
      id = R.id.bRetry;
      MaterialButton bRetry = ViewBindings.findChildViewById(rootView, id);
      if (bRetry == null) {
        break missingId;
      }

      id = R.id.gBottomGuide;
      Guideline gBottomGuide = ViewBindings.findChildViewById(rootView, id);
      if (gBottomGuide == null) {
        break missingId;
      }

      id = R.id.gCenter;
      Guideline gCenter = ViewBindings.findChildViewById(rootView, id);
      if (gCenter == null) {
        break missingId;
      }

      id = R.id.gLeftGuide;
      Guideline gLeftGuide = ViewBindings.findChildViewById(rootView, id);
      if (gLeftGuide == null) {
        break missingId;
      }

      id = R.id.gRightGuide;
      Guideline gRightGuide = ViewBindings.findChildViewById(rootView, id);
      if (gRightGuide == null) {
        break missingId;
      }

      id = R.id.gTopGuide;
      Guideline gTopGuide = ViewBindings.findChildViewById(rootView, id);
      if (gTopGuide == null) {
        break missingId;
      }

      id = R.id.ivBG;
      CustomImageView ivBG = ViewBindings.findChildViewById(rootView, id);
      if (ivBG == null) {
        break missingId;
      }

      id = R.id.pbIndicator;
      CircularProgressIndicator pbIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbIndicator == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tvLoading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.tvOfflineMessage;
      TextView tvOfflineMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvOfflineMessage == null) {
        break missingId;
      }

      id = R.id.tvOfflineTitle;
      TextView tvOfflineTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOfflineTitle == null) {
        break missingId;
      }

      // The arguments must stay in constructor parameter order. Swapping two of the same type,
      // such as two Guidelines or two TextViews, compiles but binds the wrong views.
      return new FragmentFirstLoadingBinding((ConstraintLayout) rootView, bRetry, gBottomGuide,
          gCenter, gLeftGuide, gRightGuide, gTopGuide, ivBG, pbIndicator, tvErrorMessage, tvLoading,
          tvOfflineMessage, tvOfflineTitle);
    }
    // Example: with all views present except tvLoading, the block exits after the tenth lookup
    // with id equal to R.id.tvLoading. getResourceName then turns that id into a
    // "package:id/tvLoading" style name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

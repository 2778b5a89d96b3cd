/*
 * Keeps the add-card layout's ConstraintLayout root and ten of its child views in final fields, so
 * callers reach them directly. The public entry points are the inflate overloads and bind. inflate
 * builds the tree from the layout resource and hands it to bind. bind checks the children one ID
 * at a time in a fixed order, and either returns a complete instance or throws naming the first ID
 * it could not find. No state is shared between instances.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import ru.selrenia.s280356.luza.R;

/** A view binding for <code>fragment_add_card</code> layout file. */
public final class FragmentAddCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bRetry;

  /**
   * Guidelines do not draw, but they are still views in the tree, so a missing one makes bind fail
   * just like a missing button.
   */
  @NonNull
  public final Guideline gBottomGuide;

  @NonNull
  public final Guideline gLeftGuide;

  @NonNull
  public final Guideline gRightGuide;

  @NonNull
  public final Guideline gTopGuide;

  @NonNull
  public final LinearProgressIndicator pdProgress;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final FrameLayout vHeaderBackground;

  @NonNull
  public final WebView wvAddCard;

  /**
   * Private, so instances come only from bind, after every one of the ten lookups has returned
   * non-null.
   */
  private FragmentAddCardBinding(@NonNull ConstraintLayout rootView, @NonNull Button bRetry,
      @NonNull Guideline gBottomGuide, @NonNull Guideline gLeftGuide,
      @NonNull Guideline gRightGuide, @NonNull Guideline gTopGuide,
      @NonNull LinearProgressIndicator pdProgress, @NonNull TextView tvError,
      @NonNull TextView tvHeader, @NonNull FrameLayout vHeaderBackground,
      @NonNull WebView wvAddCard) {
    this.rootView = rootView;
    this.bRetry = bRetry;
    this.gBottomGuide = gBottomGuide;
    this.gLeftGuide = gLeftGuide;
    this.gRightGuide = gRightGuide;
    this.gTopGuide = gTopGuide;
    this.pdProgress = pdProgress;
    this.tvError = tvError;
    this.tvHeader = tvHeader;
    this.vHeaderBackground = vHeaderBackground;
    this.wvAddCard = wvAddCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddCardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout parameters from a container and is left
    // unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here leaves attaching to the branch below, while a non-null parent still shapes the
    // root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_add_card, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; the call happens after
      // inflation, so the root is added as the parent's last child.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddCardBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block with id still holding the ID that was
    // missing, and the lines after the block turn it into an exception.
    missingId: {
      id = R.id.bRetry;
      Button bRetry = ViewBindings.findChildViewById(rootView, id);
      if (bRetry == null) {
        break missingId;
      }

      // Lookups run in this fixed order. When several IDs are absent, only the first one in this
      // order is reported.
      id = R.id.gBottomGuide;
      Guideline gBottomGuide = ViewBindings.findChildViewById(rootView, id);
      if (gBottomGuide == null) {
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

      id = R.id.pdProgress;
      LinearProgressIndicator pdProgress = ViewBindings.findChildViewById(rootView, id);
      if (pdProgress == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.vHeaderBackground;
      FrameLayout vHeaderBackground = ViewBindings.findChildViewById(rootView, id);
      if (vHeaderBackground == null) {
        break missingId;
      }

      id = R.id.wvAddCard;
      WebView wvAddCard = ViewBindings.findChildViewById(rootView, id);
      if (wvAddCard == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout, even
      // when all ten children were found.
      return new FragmentAddCardBinding((ConstraintLayout) rootView, bRetry, gBottomGuide,
          gLeftGuide, gRightGuide, gTopGuide, pdProgress, tvError, tvHeader, vHeaderBackground,
          wvAddCard);
    }
    // Example: if bRetry through pdProgress are found but tvError is not, id is R.id.tvError here,
    // and the NullPointerException message ends with that entry's resource name, such as
    // package:id/tvError.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

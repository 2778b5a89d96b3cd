/*
 * Ties the views of the fragment_web_page layout to typed fields, so callers can reach them
 * without their own id lookups. Either inflate overload builds the view tree and passes its root
 * to bind. bind finds each of twelve child views by id, stops at the first missing one and throws,
 * and otherwise hands all of them with the root to the private constructor. The fields are final
 * and set once, so a binding keeps pointing at the one view tree it was built from, and a fresh
 * inflate or bind is needed for any new tree.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.circularreveal.CircularRevealFrameLayout;

import ru.selrenia.s280356.luza.R;

public final class FragmentWebPageBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot; bind casts the passed root to ConstraintLayout, so any
   * other root type fails with ClassCastException before this is set.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline gBottomGuide;

  @NonNull
  public final Guideline gLeftGuide;

  @NonNull
  public final Guideline gRightGuide;

  @NonNull
  public final Guideline gTopGuide;

  @NonNull
  public final CardView noConnection;

  @NonNull
  public final RelativeLayout pageLayout;

  @NonNull
  public final ProgressBar pbPageLoad;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshPage;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvNoConnection;

  @NonNull
  public final CircularRevealFrameLayout vHeaderBackground;

  @NonNull
  public final WebView wvPage;

  /**
   * Private, so bind is the only way in, and bind passes each view only after checking it is not
   * null.
   */
  private FragmentWebPageBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline gBottomGuide,
      @NonNull Guideline gLeftGuide, @NonNull Guideline gRightGuide, @NonNull Guideline gTopGuide,
      @NonNull CardView noConnection, @NonNull RelativeLayout pageLayout,
      @NonNull ProgressBar pbPageLoad, @NonNull SwipeRefreshLayout swipeRefreshPage,
      @NonNull TextView tvHeader, @NonNull TextView tvNoConnection,
      @NonNull CircularRevealFrameLayout vHeaderBackground, @NonNull WebView wvPage) {
    this.rootView = rootView;
    this.gBottomGuide = gBottomGuide;
    this.gLeftGuide = gLeftGuide;
    this.gRightGuide = gRightGuide;
    this.gTopGuide = gTopGuide;
    this.noConnection = noConnection;
    this.pageLayout = pageLayout;
    this.pbPageLoad = pbPageLoad;
    this.swipeRefreshPage = swipeRefreshPage;
    this.tvHeader = tvHeader;
    this.tvNoConnection = tvNoConnection;
    this.vHeaderBackground = vHeaderBackground;
    this.wvPage = wvPage;
  }

  /**
   * The return type narrows the ViewBinding result to ConstraintLayout, so callers get layout
   * methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and stays detached
   * until the caller adds it.
   */
  @NonNull
  public static FragmentWebPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent but false lets the inflater build layout params from the parent while
    // returning the layout's own root; with true it would return the parent, and bind would search
    // and cast that instead.
    View root = inflater.inflate(R.layout.fragment_web_page, parent, false);
    // A true attachToParent needs a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // The lookups run in this fixed order and each assigns id before searching, so the id left
    // when the block is exited names the first view not found. For example, if the four guidelines
    // exist but noConnection does not, id holds R.id.noConnection and the seven later views are
    // never searched.
    missingId: {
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

      id = R.id.noConnection;
      CardView noConnection = ViewBindings.findChildViewById(rootView, id);
      if (noConnection == null) {
        break missingId;
      }

      id = R.id.pageLayout;
      RelativeLayout pageLayout = ViewBindings.findChildViewById(rootView, id);
      if (pageLayout == null) {
        break missingId;
      }

      id = R.id.pbPageLoad;
      ProgressBar pbPageLoad = ViewBindings.findChildViewById(rootView, id);
      if (pbPageLoad == null) {
        break missingId;
      }

      id = R.id.swipeRefreshPage;
      SwipeRefreshLayout swipeRefreshPage = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshPage == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvNoConnection;
      TextView tvNoConnection = ViewBindings.findChildViewById(rootView, id);
      if (tvNoConnection == null) {
        break missingId;
      }

      id = R.id.vHeaderBackground;
      CircularRevealFrameLayout vHeaderBackground = ViewBindings.findChildViewById(rootView, id);
      if (vHeaderBackground == null) {
        break missingId;
      }

      id = R.id.wvPage;
      WebView wvPage = ViewBindings.findChildViewById(rootView, id);
      if (wvPage == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned views.
      return new FragmentWebPageBinding((ConstraintLayout) rootView, gBottomGuide, gLeftGuide,
          gRightGuide, gTopGuide, noConnection, pageLayout, pbPageLoad, swipeRefreshPage, tvHeader,
          tvNoConnection, vHeaderBackground, wvPage);
    }
    // getResourceName turns the int id into its package:type/entry form, so the message ends in
    // something like id/noConnection; it throws Resources.NotFoundException if the id is unknown
    // to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

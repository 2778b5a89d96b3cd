/*
 * Binds the views of the fragment_rules layout to typed final fields, among them two WebViews, two
 * SwipeRefreshLayouts and two ProgressBars. inflate produces the view tree from
 * R.layout.fragment_rules and passes it to bind. bind resolves sixteen children by id, one after
 * another. It builds the binding only when all of them exist, and otherwise throws with the name
 * of the first id that is absent.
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
import com.google.android.material.tabs.TabLayout;

import ru.selrenia.s280356.luza.R;

public final class FragmentRulesBinding implements ViewBinding {
  /**
   * Holds the root view, returned by getRoot; bind casts it to ConstraintLayout before it reaches
   * the constructor.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field below is guaranteed non-null, because bind stops with an exception before
   * the constructor when any lookup returns null.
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
  public final CardView noConnection;

  @NonNull
  public final ProgressBar pbPrivacy;

  @NonNull
  public final ProgressBar pbTerms;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshPrivacy;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshTerms;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final RelativeLayout tabPrivacy;

  @NonNull
  public final RelativeLayout tabRules;

  @NonNull
  public final TextView tvNoConnection;

  /**
   * Found under the same id name as in other bindings, but cast to CircularRevealFrameLayout here,
   * so this layout must declare that class under this id.
   */
  @NonNull
  public final CircularRevealFrameLayout vHeaderBackground;

  @NonNull
  public final WebView wvPrivacy;

  @NonNull
  public final WebView wvTerms;

  /**
   * Private, so instances exist only through bind; the constructor does no checking, it only
   * stores the already-validated references.
   */
  private FragmentRulesBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline gBottomGuide, @NonNull Guideline gLeftGuide,
      @NonNull Guideline gRightGuide, @NonNull Guideline gTopGuide,
      @NonNull CardView noConnection, @NonNull ProgressBar pbPrivacy,
      @NonNull ProgressBar pbTerms, @NonNull SwipeRefreshLayout swipeRefreshPrivacy,
      @NonNull SwipeRefreshLayout swipeRefreshTerms, @NonNull TabLayout tabLayout,
      @NonNull RelativeLayout tabPrivacy, @NonNull RelativeLayout tabRules,
      @NonNull TextView tvNoConnection, @NonNull CircularRevealFrameLayout vHeaderBackground,
      @NonNull WebView wvPrivacy, @NonNull WebView wvTerms) {
    this.rootView = rootView;
    this.gBottomGuide = gBottomGuide;
    this.gLeftGuide = gLeftGuide;
    this.gRightGuide = gRightGuide;
    this.gTopGuide = gTopGuide;
    this.noConnection = noConnection;
    this.pbPrivacy = pbPrivacy;
    this.pbTerms = pbTerms;
    this.swipeRefreshPrivacy = swipeRefreshPrivacy;
    this.swipeRefreshTerms = swipeRefreshTerms;
    this.tabLayout = tabLayout;
    this.tabPrivacy = tabPrivacy;
    this.tabRules = tabRules;
    this.tvNoConnection = tvNoConnection;
    this.vHeaderBackground = vHeaderBackground;
    this.wvPrivacy = wvPrivacy;
    this.wvTerms = wvTerms;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Always the same ConstraintLayout instance that bind was given.
    return rootView;
  }

  @NonNull
  public static FragmentRulesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root comes back without layout params
    // from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout root itself. That root is
    // what bind needs to search, whereas attaching during inflation would return the parent.
    View root = inflater.inflate(R.layout.fragment_rules, parent, false);
    // This branch dereferences parent, so attachToParent true needs a non-null parent or addView
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding right after inflation makes a layout that lacks a required view fail here and not at
    // first use of a field.
    return bind(root);
  }

  /**
   * Also usable on a view tree inflated elsewhere, as long as it came from this layout and its
   * root is a ConstraintLayout.
   */
  @NonNull
  public static FragmentRulesBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Lookups run in field order, so the error reports the first absent id even if several are
    // missing. Example: if both tabLayout and wvTerms are missing, the break happens at tabLayout,
    // the tenth lookup, and wvTerms is never looked up.
    missingId: {
      id = R.id.gBottomGuide;
      // findChildViewById yields null for an id no child carries. Because the result is assigned
      // to Guideline, a different class under this id would throw ClassCastException instead.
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

      id = R.id.pbPrivacy;
      ProgressBar pbPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (pbPrivacy == null) {
        break missingId;
      }

      id = R.id.pbTerms;
      ProgressBar pbTerms = ViewBindings.findChildViewById(rootView, id);
      if (pbTerms == null) {
        break missingId;
      }

      id = R.id.swipeRefreshPrivacy;
      SwipeRefreshLayout swipeRefreshPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshPrivacy == null) {
        break missingId;
      }

      id = R.id.swipeRefreshTerms;
      SwipeRefreshLayout swipeRefreshTerms = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshTerms == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tabPrivacy;
      RelativeLayout tabPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tabPrivacy == null) {
        break missingId;
      }

      id = R.id.tabRules;
      RelativeLayout tabRules = ViewBindings.findChildViewById(rootView, id);
      if (tabRules == null) {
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

      id = R.id.wvPrivacy;
      WebView wvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (wvPrivacy == null) {
        break missingId;
      }

      id = R.id.wvTerms;
      WebView wvTerms = ViewBindings.findChildViewById(rootView, id);
      if (wvTerms == null) {
        break missingId;
      }

      // Only reached after all sixteen lookups returned views; the root cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new FragmentRulesBinding((ConstraintLayout) rootView, gBottomGuide, gLeftGuide,
          gRightGuide, gTopGuide, noConnection, pbPrivacy, pbTerms, swipeRefreshPrivacy,
          swipeRefreshTerms, tabLayout, tabPrivacy, tabRules, tvNoConnection, vHeaderBackground,
          wvPrivacy, wvTerms);
    }
    // Executes only after a break, with id left at the failed lookup. getResourceName gives text
    // of the form package:id/entry, for example one ending in id/wvTerms.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Inflates or wraps the main-menu layout and exposes its root ConstraintLayout plus 17 child views
 * as final fields, so callers skip repeated id lookups. Both inflate overloads finish in bind,
 * which looks up every child by resource id in a fixed order. bind then builds the object through
 * the private constructor, so a binding only exists once all views are present. A missing view or
 * a root that is not a ConstraintLayout fails at bind time rather than later, and the object holds
 * no state beyond these references.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.selrenia.s280356.luza.R;

/**
 * Instances come only from bind, directly or through inflate, so every public field refers to a
 * view that was found under the root.
 */
public final class FragmentMainMenuBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot with its ConstraintLayout type, the type bind
   * casts the root to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier bAccountInfo;

  @NonNull
  public final Barrier bHeader;

  @NonNull
  public final MaterialButton bLogin;

  @NonNull
  public final MaterialButton bLogout;

  @NonNull
  public final Guideline gBottomGuide;

  @NonNull
  public final Guideline gLeftGuide;

  @NonNull
  public final Guideline gTopGuide;

  @NonNull
  public final Group gUserInfo;

  @NonNull
  public final View header;

  @NonNull
  public final View headerSpacer;

  @NonNull
  public final RecyclerView rvMainMenu;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvAccountInfo;

  @NonNull
  public final TextView tvBonuses;

  @NonNull
  public final TextView tvTaxiPhone;

  @NonNull
  public final TextView tvTaxiTitle;

  @NonNull
  public final View vAccountBG;

  /**
   * Stores the references bind looked up; parameter order must match the argument order in the
   * bind call, since several parameters share a type and a swap would still compile.
   */
  private FragmentMainMenuBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier bAccountInfo,
      @NonNull Barrier bHeader, @NonNull MaterialButton bLogin, @NonNull MaterialButton bLogout,
      @NonNull Guideline gBottomGuide, @NonNull Guideline gLeftGuide, @NonNull Guideline gTopGuide,
      @NonNull Group gUserInfo, @NonNull View header, @NonNull View headerSpacer,
      @NonNull RecyclerView rvMainMenu, @NonNull TextView tvAccount, @NonNull TextView tvAccountInfo,
      @NonNull TextView tvBonuses, @NonNull TextView tvTaxiPhone, @NonNull TextView tvTaxiTitle,
      @NonNull View vAccountBG) {
    this.rootView = rootView;
    this.bAccountInfo = bAccountInfo;
    this.bHeader = bHeader;
    this.bLogin = bLogin;
    this.bLogout = bLogout;
    this.gBottomGuide = gBottomGuide;
    this.gLeftGuide = gLeftGuide;
    this.gTopGuide = gTopGuide;
    this.gUserInfo = gUserInfo;
    this.header = header;
    this.headerSpacer = headerSpacer;
    this.rvMainMenu = rvMainMenu;
    this.tvAccount = tvAccount;
    this.tvAccountInfo = tvAccountInfo;
    this.tvBonuses = tvBonuses;
    this.tvTaxiPhone = tvTaxiPhone;
    this.tvTaxiTitle = tvTaxiTitle;
    this.vAccountBG = vAccountBG;
  }

  /**
   * Returns the same view that was passed to bind, which is the freshly inflated layout when the
   * binding came from inflate.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflated root gets no layout params from a parent and is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentMainMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent may be null only when attachToParent is false; with true, the addView call below
   * would throw a NullPointerException on a null parent.
   */
  @NonNull
  public static FragmentMainMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching is requested, so the parent only supplies layout
    // params here and the attach happens explicitly below.
    View root = inflater.inflate(R.layout.fragment_main_menu, parent, false);
    // Attaching before bind means a bind failure still leaves the view added to the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works for any already-inflated view of this layout, for example one a fragment inflated
   * itself, not only for views coming from inflate.
   */
  @NonNull
  public static FragmentMainMenuBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    // Every lookup sits inside one labeled block, so a single break skips the constructor call and
    // falls through to the error path.
    missingId: {
      // If bLogin is absent, bAccountInfo and bHeader have been found, id equals R.id.bLogin, and
      // the message below names that resource; later views are never searched.
      id = R.id.bAccountInfo;
      Barrier bAccountInfo = ViewBindings.findChildViewById(rootView, id);
      if (bAccountInfo == null) {
        break missingId;
      }

      id = R.id.bHeader;
      Barrier bHeader = ViewBindings.findChildViewById(rootView, id);
      if (bHeader == null) {
        break missingId;
      }

      id = R.id.bLogin;
      MaterialButton bLogin = ViewBindings.findChildViewById(rootView, id);
      if (bLogin == null) {
        break missingId;
      }

      id = R.id.bLogout;
      MaterialButton bLogout = ViewBindings.findChildViewById(rootView, id);
      if (bLogout == null) {
        break missingId;
      }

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

      id = R.id.gTopGuide;
      Guideline gTopGuide = ViewBindings.findChildViewById(rootView, id);
      if (gTopGuide == null) {
        break missingId;
      }

      id = R.id.gUserInfo;
      Group gUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (gUserInfo == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.headerSpacer;
      View headerSpacer = ViewBindings.findChildViewById(rootView, id);
      if (headerSpacer == null) {
        break missingId;
      }

      id = R.id.rvMainMenu;
      RecyclerView rvMainMenu = ViewBindings.findChildViewById(rootView, id);
      if (rvMainMenu == null) {
        break missingId;
      }

      id = R.id.tvAccount;
      TextView tvAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvAccount == null) {
        break missingId;
      }

      id = R.id.tvAccountInfo;
      TextView tvAccountInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountInfo == null) {
        break missingId;
      }

      id = R.id.tvBonuses;
      TextView tvBonuses = ViewBindings.findChildViewById(rootView, id);
      if (tvBonuses == null) {
        break missingId;
      }

      id = R.id.tvTaxiPhone;
      TextView tvTaxiPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvTaxiPhone == null) {
        break missingId;
      }

      id = R.id.tvTaxiTitle;
      TextView tvTaxiTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTaxiTitle == null) {
        break missingId;
      }

      id = R.id.vAccountBG;
      View vAccountBG = ViewBindings.findChildViewById(rootView, id);
      if (vAccountBG == null) {
        break missingId;
      }

      // Reached only when all 17 lookups succeeded; the cast throws ClassCastException if the
      // given root is not a ConstraintLayout.
      return new FragmentMainMenuBinding((ConstraintLayout) rootView, bAccountInfo, bHeader,
          bLogin, bLogout, gBottomGuide, gLeftGuide, gTopGuide, gUserInfo, header, headerSpacer,
          rvMainMenu, tvAccount, tvAccountInfo, tvBonuses, tvTaxiPhone, tvTaxiTitle, vAccountBG);
    }
    // Turns the numeric id left by the failed lookup into its full resource name, so the message
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked exception, so callers are not forced to catch it and a layout missing
    // one of these ids fails at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

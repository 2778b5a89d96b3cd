/*
 * Wraps the choose-payment layout, exposing its ConstraintLayout root and twenty-three child views
 * as final fields. These include buttons, cards, bonus-entry inputs, a payment list inside a
 * swipe-to-refresh container, text views, guidelines and visibility groups. inflate builds the
 * tree from the layout resource and delegates to bind. bind resolves every child by ID in a fixed
 * order, and a single missing view aborts the whole bind with an exception naming it. A successful
 * bind yields an instance whose fields never change and never hold null, so callers may use any of
 * them without checks.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.selrenia.s280356.luza.R;

/** A view binding for <code>fragment_choose_payment</code> layout file. */
public final class FragmentChoosePaymentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton bActivatePromo;

  @NonNull
  public final MaterialButton bAddCard;

  @NonNull
  public final MaterialButton bLogin;

  @NonNull
  public final MaterialButton bSave;

  @NonNull
  public final MaterialCardView cvBonusesBg;

  @NonNull
  public final MaterialCardView cvPayments;

  @NonNull
  public final TextInputEditText etUseBonuses;

  /**
   * A ConstraintLayout Group applies its visibility and elevation to the views it references, so
   * one call on this field can show or hide several views at once.
   */
  @NonNull
  public final Group gBonuses;

  /**
   * Guidelines are invisible positioning helpers, yet they are views in the tree, so a missing one
   * still makes bind throw.
   */
  @NonNull
  public final Guideline gBottomGuide;

  @NonNull
  public final Guideline gLeftGuide;

  /**
   * A second Group; its visibility changes likewise reach every view it references, independently
   * of gBonuses.
   */
  @NonNull
  public final Group gNotAuthorized;

  @NonNull
  public final Guideline gRightGuide;

  @NonNull
  public final Guideline gTopGuide;

  @NonNull
  public final LinearLayout llPaymentTypes;

  /**
   * The list draws nothing until an adapter and a layout manager are set on it.
   */
  @NonNull
  public final RecyclerView rvPaymentTypes;

  /**
   * A SwipeRefreshLayout shows its refresh spinner only while refreshing is set true, and it
   * reports a pull gesture through the listener set on it.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshPayments;

  @NonNull
  public final TextInputLayout tilUseBonuses;

  @NonNull
  public final TextView tvActivatePromoTitle;

  @NonNull
  public final TextView tvHeadTitle;

  @NonNull
  public final TextView tvNotAuthorizedMessage;

  @NonNull
  public final TextView tvTotalBonuses;

  @NonNull
  public final TextView tvUseBonusesTitle;

  /**
   * Typed as plain View, so only the View API is available here without a cast.
   */
  @NonNull
  public final View vHeaderBackground;

  /**
   * Private, so every instance comes from bind, after all twenty-three lookups have returned
   * non-null.
   */
  private FragmentChoosePaymentBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton bActivatePromo, @NonNull MaterialButton bAddCard,
      @NonNull MaterialButton bLogin, @NonNull MaterialButton bSave,
      @NonNull MaterialCardView cvBonusesBg, @NonNull MaterialCardView cvPayments,
      @NonNull TextInputEditText etUseBonuses, @NonNull Group gBonuses,
      @NonNull Guideline gBottomGuide, @NonNull Guideline gLeftGuide,
      @NonNull Group gNotAuthorized, @NonNull Guideline gRightGuide, @NonNull Guideline gTopGuide,
      @NonNull LinearLayout llPaymentTypes, @NonNull RecyclerView rvPaymentTypes,
      @NonNull SwipeRefreshLayout swipeRefreshPayments, @NonNull TextInputLayout tilUseBonuses,
      @NonNull TextView tvActivatePromoTitle, @NonNull TextView tvHeadTitle,
      @NonNull TextView tvNotAuthorizedMessage, @NonNull TextView tvTotalBonuses,
      @NonNull TextView tvUseBonusesTitle, @NonNull View vHeaderBackground) {
    this.rootView = rootView;
    this.bActivatePromo = bActivatePromo;
    this.bAddCard = bAddCard;
    this.bLogin = bLogin;
    this.bSave = bSave;
    this.cvBonusesBg = cvBonusesBg;
    this.cvPayments = cvPayments;
    this.etUseBonuses = etUseBonuses;
    this.gBonuses = gBonuses;
    this.gBottomGuide = gBottomGuide;
    this.gLeftGuide = gLeftGuide;
    this.gNotAuthorized = gNotAuthorized;
    this.gRightGuide = gRightGuide;
    this.gTopGuide = gTopGuide;
    this.llPaymentTypes = llPaymentTypes;
    this.rvPaymentTypes = rvPaymentTypes;
    this.swipeRefreshPayments = swipeRefreshPayments;
    this.tilUseBonuses = tilUseBonuses;
    this.tvActivatePromoTitle = tvActivatePromoTitle;
    this.tvHeadTitle = tvHeadTitle;
    this.tvNotAuthorizedMessage = tvNotAuthorizedMessage;
    this.tvTotalBonuses = tvTotalBonuses;
    this.tvUseBonusesTitle = tvUseBonusesTitle;
    this.vHeaderBackground = vHeaderBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChoosePaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root gets no container layout parameters and the caller must
    // place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChoosePaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; a non-null parent only supplies the root's layout
    // parameters, and attaching is done by the branch below.
    View root = inflater.inflate(R.layout.fragment_choose_payment, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent; with null this throws a NullPointerException.
      // The root is added after inflation, so it becomes the parent's last child.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChoosePaymentBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this block with id still holding the ID that failed, and the
    // code after the block turns it into an exception.
    missingId: {
      // Lookups follow this fixed order. When several views are absent, only the first one in this
      // order is reported.
      id = R.id.bActivatePromo;
      MaterialButton bActivatePromo = ViewBindings.findChildViewById(rootView, id);
      if (bActivatePromo == null) {
        break missingId;
      }

      id = R.id.bAddCard;
      MaterialButton bAddCard = ViewBindings.findChildViewById(rootView, id);
      if (bAddCard == null) {
        break missingId;
      }

      id = R.id.bLogin;
      MaterialButton bLogin = ViewBindings.findChildViewById(rootView, id);
      if (bLogin == null) {
        break missingId;
      }

      id = R.id.bSave;
      MaterialButton bSave = ViewBindings.findChildViewById(rootView, id);
      if (bSave == null) {
        break missingId;
      }

      id = R.id.cvBonusesBg;
      MaterialCardView cvBonusesBg = ViewBindings.findChildViewById(rootView, id);
      if (cvBonusesBg == null) {
        break missingId;
      }

      id = R.id.cvPayments;
      MaterialCardView cvPayments = ViewBindings.findChildViewById(rootView, id);
      if (cvPayments == null) {
        break missingId;
      }

      id = R.id.etUseBonuses;
      // The lookup's type comes from the variable it is assigned to. If a view with this ID exists
      // but is of another class, the assignment throws ClassCastException rather than reaching the
      // null check.
      TextInputEditText etUseBonuses = ViewBindings.findChildViewById(rootView, id);
      if (etUseBonuses == null) {
        break missingId;
      }

      id = R.id.gBonuses;
      // Groups are looked up like any other child, so a layout without this group fails bind even
      // if every view it would reference is present.
      Group gBonuses = ViewBindings.findChildViewById(rootView, id);
      if (gBonuses == null) {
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

      id = R.id.gNotAuthorized;
      Group gNotAuthorized = ViewBindings.findChildViewById(rootView, id);
      if (gNotAuthorized == null) {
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

      id = R.id.llPaymentTypes;
      LinearLayout llPaymentTypes = ViewBindings.findChildViewById(rootView, id);
      if (llPaymentTypes == null) {
        break missingId;
      }

      id = R.id.rvPaymentTypes;
      RecyclerView rvPaymentTypes = ViewBindings.findChildViewById(rootView, id);
      if (rvPaymentTypes == null) {
        break missingId;
      }

      id = R.id.swipeRefreshPayments;
      // This lookup searches the whole tree under the root, so the container is required in its
      // own right, apart from the list it may hold.
      SwipeRefreshLayout swipeRefreshPayments = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshPayments == null) {
        break missingId;
      }

      id = R.id.tilUseBonuses;
      TextInputLayout tilUseBonuses = ViewBindings.findChildViewById(rootView, id);
      if (tilUseBonuses == null) {
        break missingId;
      }

      id = R.id.tvActivatePromoTitle;
      TextView tvActivatePromoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActivatePromoTitle == null) {
        break missingId;
      }

      id = R.id.tvHeadTitle;
      TextView tvHeadTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeadTitle == null) {
        break missingId;
      }

      id = R.id.tvNotAuthorizedMessage;
      TextView tvNotAuthorizedMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvNotAuthorizedMessage == null) {
        break missingId;
      }

      id = R.id.tvTotalBonuses;
      TextView tvTotalBonuses = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalBonuses == null) {
        break missingId;
      }

      id = R.id.tvUseBonusesTitle;
      TextView tvUseBonusesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUseBonusesTitle == null) {
        break missingId;
      }

      id = R.id.vHeaderBackground;
      // Because the variable is typed View, a view of any class with this ID is accepted, unlike
      // the typed lookups above.
      View vHeaderBackground = ViewBindings.findChildViewById(rootView, id);
      if (vHeaderBackground == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even after all
      // twenty-three children were found.
      return new FragmentChoosePaymentBinding((ConstraintLayout) rootView, bActivatePromo, bAddCard,
          bLogin, bSave, cvBonusesBg, cvPayments, etUseBonuses, gBonuses, gBottomGuide, gLeftGuide,
          gNotAuthorized, gRightGuide, gTopGuide, llPaymentTypes, rvPaymentTypes,
          swipeRefreshPayments, tilUseBonuses, tvActivatePromoTitle, tvHeadTitle,
          tvNotAuthorizedMessage, tvTotalBonuses, tvUseBonusesTitle, vHeaderBackground);
    }
    // Example: if every lookup through tvHeadTitle succeeds and tvNotAuthorizedMessage is absent,
    // id is R.id.tvNotAuthorizedMessage here, and the NullPointerException message ends with that
    // entry's name in the form package:id/tvNotAuthorizedMessage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

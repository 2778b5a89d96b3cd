/*
 * Turns the first new-order screen's layout into a typed holder of its root ConstraintLayout and
 * 18 child views, mixing platform, AndroidX, Material and FABProgressCircle widgets. Both inflate
 * overloads funnel into bind, which searches for each child by resource id in the same order as
 * the fields. If any search returns null, bind reports that view's resource name through a
 * NullPointerException, so an incomplete layout cannot produce a binding. The fields are final and
 * assigned once in the private constructor; the class keeps no state apart from these view
 * references.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.jorgecastilloprz.FABProgressCircle;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import ru.selrenia.s280356.luza.R;

/**
 * The private constructor leaves bind, reached directly or through inflate, as the only way to get
 * an instance, so no field can be null.
 */
public final class FragmentNewOrderFirstBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the root view to that class before constructing.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialAutoCompleteTextView atvCities;

  @NonNull
  public final MaterialButton bNewDestination;

  @NonNull
  public final View bottomSheetDimmer;

  @NonNull
  public final MaterialCardView cvPickupAddress;

  @NonNull
  public final CardView cvRouteAndButtons;

  @NonNull
  public final FloatingActionButton fabFindMe;

  @NonNull
  public final FABProgressCircle fabLocationProgress;

  @NonNull
  public final Group gPickupAddress;

  @NonNull
  public final Guideline gTopGuide;

  @NonNull
  public final Guideline glMapCenterVertical;

  @NonNull
  public final ImageView ivMeIcon;

  @NonNull
  public final LinearProgressIndicator pbAddressLoading;

  @NonNull
  public final RecyclerView svAddresses;

  @NonNull
  public final TextInputLayout tilCurrentCity;

  @NonNull
  public final TextView tvPickup;

  @NonNull
  public final TextView tvPickupOutOfService;

  @NonNull
  public final TextView tvPickupTitle;

  @NonNull
  public final View vBottomCenterOffset;

  /**
   * Parameters arrive positionally from bind; many share View, TextView or Guideline types, so
   * reordering them without updating the call would silently wire fields to the wrong views.
   */
  private FragmentNewOrderFirstBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialAutoCompleteTextView atvCities, @NonNull MaterialButton bNewDestination,
      @NonNull View bottomSheetDimmer, @NonNull MaterialCardView cvPickupAddress,
      @NonNull CardView cvRouteAndButtons, @NonNull FloatingActionButton fabFindMe,
      @NonNull FABProgressCircle fabLocationProgress, @NonNull Group gPickupAddress,
      @NonNull Guideline gTopGuide, @NonNull Guideline glMapCenterVertical,
      @NonNull ImageView ivMeIcon, @NonNull LinearProgressIndicator pbAddressLoading,
      @NonNull RecyclerView svAddresses, @NonNull TextInputLayout tilCurrentCity,
      @NonNull TextView tvPickup, @NonNull TextView tvPickupOutOfService,
      @NonNull TextView tvPickupTitle, @NonNull View vBottomCenterOffset) {
    this.rootView = rootView;
    this.atvCities = atvCities;
    this.bNewDestination = bNewDestination;
    this.bottomSheetDimmer = bottomSheetDimmer;
    this.cvPickupAddress = cvPickupAddress;
    this.cvRouteAndButtons = cvRouteAndButtons;
    this.fabFindMe = fabFindMe;
    this.fabLocationProgress = fabLocationProgress;
    this.gPickupAddress = gPickupAddress;
    this.gTopGuide = gTopGuide;
    this.glMapCenterVertical = glMapCenterVertical;
    this.ivMeIcon = ivMeIcon;
    this.pbAddressLoading = pbAddressLoading;
    this.svAddresses = svAddresses;
    this.tilCurrentCity = tilCurrentCity;
    this.tvPickup = tvPickup;
    this.tvPickupOutOfService = tvPickupOutOfService;
    this.tvPickupTitle = tvPickupTitle;
    this.vBottomCenterOffset = vBottomCenterOffset;
  }

  /**
   * Gives back the root view handed to bind, which is what a caller returns or adds to a container
   * when showing this screen.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attach, leaving the root without parent-derived layout params
   * until something else adds it to a container.
   */
  @NonNull
  public static FragmentNewOrderFirstBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, because parent.addView is then called without
   * a null check.
   */
  @NonNull
  public static FragmentNewOrderFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false at this call; a supplied parent is used only for the root's
    // layout params, and attaching is left to the explicit step below.
    View root = inflater.inflate(R.layout.fragment_new_order_first, parent, false);
    // The view is added before bind runs, so if a child is missing the exception comes after the
    // view is already in the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can also wrap a view inflated elsewhere, provided it was built from this layout and contains
   * all 18 ids.
   */
  @NonNull
  public static FragmentNewOrderFirstBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    // All 18 lookups share this labeled block; any failing check breaks out of it and skips
    // straight past the constructor call.
    missingId: {
      // The search order follows the field order; with a layout lacking only ivMeIcon, the first
      // ten lookups succeed, id stops at R.id.ivMeIcon and the remaining seven are never tried.
      id = R.id.atvCities;
      // findChildViewById is generic, so the assignment target fixes the expected widget type; a
      // view of another class under this id would throw ClassCastException here instead of
      // returning null.
      MaterialAutoCompleteTextView atvCities = ViewBindings.findChildViewById(rootView, id);
      if (atvCities == null) {
        break missingId;
      }

      id = R.id.bNewDestination;
      MaterialButton bNewDestination = ViewBindings.findChildViewById(rootView, id);
      if (bNewDestination == null) {
        break missingId;
      }

      id = R.id.bottomSheetDimmer;
      View bottomSheetDimmer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetDimmer == null) {
        break missingId;
      }

      id = R.id.cvPickupAddress;
      MaterialCardView cvPickupAddress = ViewBindings.findChildViewById(rootView, id);
      if (cvPickupAddress == null) {
        break missingId;
      }

      id = R.id.cvRouteAndButtons;
      CardView cvRouteAndButtons = ViewBindings.findChildViewById(rootView, id);
      if (cvRouteAndButtons == null) {
        break missingId;
      }

      id = R.id.fabFindMe;
      FloatingActionButton fabFindMe = ViewBindings.findChildViewById(rootView, id);
      if (fabFindMe == null) {
        break missingId;
      }

      id = R.id.fabLocationProgress;
      FABProgressCircle fabLocationProgress = ViewBindings.findChildViewById(rootView, id);
      if (fabLocationProgress == null) {
        break missingId;
      }

      id = R.id.gPickupAddress;
      // Group and Guideline are ConstraintLayout helper objects but are still views in the
      // hierarchy, so they need the same id lookup and null check as visible widgets.
      Group gPickupAddress = ViewBindings.findChildViewById(rootView, id);
      if (gPickupAddress == null) {
        break missingId;
      }

      id = R.id.gTopGuide;
      Guideline gTopGuide = ViewBindings.findChildViewById(rootView, id);
      if (gTopGuide == null) {
        break missingId;
      }

      id = R.id.glMapCenterVertical;
      Guideline glMapCenterVertical = ViewBindings.findChildViewById(rootView, id);
      if (glMapCenterVertical == null) {
        break missingId;
      }

      id = R.id.ivMeIcon;
      ImageView ivMeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMeIcon == null) {
        break missingId;
      }

      id = R.id.pbAddressLoading;
      LinearProgressIndicator pbAddressLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbAddressLoading == null) {
        break missingId;
      }

      id = R.id.svAddresses;
      RecyclerView svAddresses = ViewBindings.findChildViewById(rootView, id);
      if (svAddresses == null) {
        break missingId;
      }

      id = R.id.tilCurrentCity;
      TextInputLayout tilCurrentCity = ViewBindings.findChildViewById(rootView, id);
      if (tilCurrentCity == null) {
        break missingId;
      }

      id = R.id.tvPickup;
      TextView tvPickup = ViewBindings.findChildViewById(rootView, id);
      if (tvPickup == null) {
        break missingId;
      }

      id = R.id.tvPickupOutOfService;
      TextView tvPickupOutOfService = ViewBindings.findChildViewById(rootView, id);
      if (tvPickupOutOfService == null) {
        break missingId;
      }

      id = R.id.tvPickupTitle;
      TextView tvPickupTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPickupTitle == null) {
        break missingId;
      }

      id = R.id.vBottomCenterOffset;
      View vBottomCenterOffset = ViewBindings.findChildViewById(rootView, id);
      if (vBottomCenterOffset == null) {
        break missingId;
      }

      // Runs only after every lookup found its view; the cast fails with ClassCastException when
      // the root passed to bind is some other layout class.
      return new FragmentNewOrderFirstBinding((ConstraintLayout) rootView, atvCities,
          bNewDestination, bottomSheetDimmer, cvPickupAddress, cvRouteAndButtons, fabFindMe,
          fabLocationProgress, gPickupAddress, gTopGuide, glMapCenterVertical, ivMeIcon,
          pbAddressLoading, svAddresses, tilCurrentCity, tvPickup, tvPickupOutOfService,
          tvPickupTitle, vBottomCenterOffset);
    }
    // id still holds the resource id of the lookup that returned null, and getResourceName expands
    // it into the full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so the failure propagates out of bind and inflate to the caller that created the
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

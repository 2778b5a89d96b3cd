/*
 * Binds the views of the fragment_orders layout to typed final fields. Each inflate overload
 * inflates R.layout.fragment_orders and passes its root to bind. bind resolves thirteen child
 * views by id in declaration order and builds the binding only if all are present. Otherwise it
 * throws a NullPointerException naming the id it stopped at.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.material.circularreveal.CircularRevealFrameLayout;

import ru.selrenia.s280356.luza.R;

public final class FragmentOrdersBinding implements ViewBinding {
  /**
   * Holds the layout root, exposed through getRoot; bind stores it after casting it to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is non-null once construction finishes, because bind rejects the view tree
   * before the constructor if any lookup fails.
   */
  @NonNull
  public final MaterialButton bConfirm;

  @NonNull
  public final MaterialButton bRefresh;

  @NonNull
  public final Guideline gBottomGuide;

  @NonNull
  public final Guideline gLeftGuide;

  @NonNull
  public final Group gNoAccount;

  @NonNull
  public final Guideline gRightGuide;

  @NonNull
  public final Guideline gTopGuide;

  @NonNull
  public final TextView noConnectionOrders;

  @NonNull
  public final RecyclerView rvOrdersListView;

  @NonNull
  public final SwipeRefreshLayout srlOrdersList;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvNoPhoneNumber;

  /**
   * Typed here as CircularRevealFrameLayout, whereas another binding types an id of the same name
   * as a plain View. Each binding checks the class against its own layout only.
   */
  @NonNull
  public final CircularRevealFrameLayout vHeaderBackground;

  /**
   * Private, so bind is the only way to get an instance. It just copies references and validates
   * nothing itself.
   */
  private FragmentOrdersBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton bConfirm,
      @NonNull MaterialButton bRefresh, @NonNull Guideline gBottomGuide,
      @NonNull Guideline gLeftGuide, @NonNull Group gNoAccount, @NonNull Guideline gRightGuide,
      @NonNull Guideline gTopGuide, @NonNull TextView noConnectionOrders,
      @NonNull RecyclerView rvOrdersListView, @NonNull SwipeRefreshLayout srlOrdersList,
      @NonNull TextView tvHeader, @NonNull TextView tvNoPhoneNumber,
      @NonNull CircularRevealFrameLayout vHeaderBackground) {
    this.rootView = rootView;
    this.bConfirm = bConfirm;
    this.bRefresh = bRefresh;
    this.gBottomGuide = gBottomGuide;
    this.gLeftGuide = gLeftGuide;
    this.gNoAccount = gNoAccount;
    this.gRightGuide = gRightGuide;
    this.gTopGuide = gTopGuide;
    this.noConnectionOrders = noConnectionOrders;
    this.rvOrdersListView = rvOrdersListView;
    this.srlOrdersList = srlOrdersList;
    this.tvHeader = tvHeader;
    this.tvNoPhoneNumber = tvNoPhoneNumber;
    this.vHeaderBackground = vHeaderBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that bind received, cast, on every call.
    return rootView;
  }

  @NonNull
  public static FragmentOrdersBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling the three-argument overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrdersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when a parent is given, so the return value is the new root rather
    // than the parent. The parent only supplies layout params here.
    View root = inflater.inflate(R.layout.fragment_orders, parent, false);
    // A null parent with attachToParent true makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOrdersBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Example: if srlOrdersList is missing, nine lookups succeed before it and id holds
    // R.id.srlOrdersList at the break. The last three lookups never run.
    missingId: {
      id = R.id.bConfirm;
      MaterialButton bConfirm = ViewBindings.findChildViewById(rootView, id);
      if (bConfirm == null) {
        break missingId;
      }

      id = R.id.bRefresh;
      MaterialButton bRefresh = ViewBindings.findChildViewById(rootView, id);
      if (bRefresh == null) {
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

      id = R.id.gNoAccount;
      // gNoAccount is a Group, yet it is found by id the same way as the ordinary views around it.
      Group gNoAccount = ViewBindings.findChildViewById(rootView, id);
      if (gNoAccount == null) {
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

      id = R.id.noConnectionOrders;
      TextView noConnectionOrders = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionOrders == null) {
        break missingId;
      }

      id = R.id.rvOrdersListView;
      RecyclerView rvOrdersListView = ViewBindings.findChildViewById(rootView, id);
      if (rvOrdersListView == null) {
        break missingId;
      }

      id = R.id.srlOrdersList;
      SwipeRefreshLayout srlOrdersList = ViewBindings.findChildViewById(rootView, id);
      if (srlOrdersList == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvNoPhoneNumber;
      TextView tvNoPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPhoneNumber == null) {
        break missingId;
      }

      id = R.id.vHeaderBackground;
      CircularRevealFrameLayout vHeaderBackground = ViewBindings.findChildViewById(rootView, id);
      if (vHeaderBackground == null) {
        break missingId;
      }

      // Reached only with all thirteen views found; the cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new FragmentOrdersBinding((ConstraintLayout) rootView, bConfirm, bRefresh,
          gBottomGuide, gLeftGuide, gNoAccount, gRightGuide, gTopGuide, noConnectionOrders,
          rvOrdersListView, srlOrdersList, tvHeader, tvNoPhoneNumber, vHeaderBackground);
    }
    // id still holds the value from the failed lookup, and getResourceName renders it as
    // package:id/entry text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

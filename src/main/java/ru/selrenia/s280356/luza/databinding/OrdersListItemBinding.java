/*
 * Binds the orders_list_item layout, a MaterialCardView root with ten child views found by id,
 * among them text views, an image, a FrameLayout, a LinearLayout and a plain View. Either inflate
 * overload builds the tree and hands it to bind, which looks the children up in a fixed order and
 * builds the holder only when all exist, otherwise throwing with the first missing id. The card
 * root is reachable twice, through getRoot and through the cvOrderInfo field.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import ru.selrenia.s280356.luza.R;

public final class OrdersListItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView carInfoStr;

  @NonNull
  public final AppCompatTextView carOptionsStr;

  /**
   * Same object as rootView: bind assigns the root here instead of searching for it, so there is
   * no missing-view case for this field.
   */
  @NonNull
  public final MaterialCardView cvOrderInfo;

  @NonNull
  public final TextView discountStr;

  @NonNull
  public final TextView fixPriceStr;

  @NonNull
  public final FrameLayout flCarNumber;

  @NonNull
  public final ImageView ivCarColor;

  @NonNull
  public final LinearLayout llAddressesLayout;

  @NonNull
  public final TextView statusStr;

  @NonNull
  public final TextView timeStr;

  /**
   * Typed as plain View, so callers get only View methods, such as background or visibility,
   * without a cast.
   */
  @NonNull
  public final View vStatusIndicator;

  private OrdersListItemBinding(@NonNull MaterialCardView rootView, @NonNull TextView carInfoStr,
      @NonNull AppCompatTextView carOptionsStr, @NonNull MaterialCardView cvOrderInfo,
      @NonNull TextView discountStr, @NonNull TextView fixPriceStr,
      @NonNull FrameLayout flCarNumber, @NonNull ImageView ivCarColor,
      @NonNull LinearLayout llAddressesLayout, @NonNull TextView statusStr,
      @NonNull TextView timeStr, @NonNull View vStatusIndicator) {
    this.rootView = rootView;
    this.carInfoStr = carInfoStr;
    this.carOptionsStr = carOptionsStr;
    this.cvOrderInfo = cvOrderInfo;
    this.discountStr = discountStr;
    this.fixPriceStr = fixPriceStr;
    this.flCarNumber = flCarNumber;
    this.ivCarColor = ivCarColor;
    this.llAddressesLayout = llAddressesLayout;
    this.statusStr = statusStr;
    this.timeStr = timeStr;
    this.vStatusIndicator = vStatusIndicator;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static OrdersListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrdersListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachment is left to addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.orders_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrdersListItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.carInfoStr;
      TextView carInfoStr = ViewBindings.findChildViewById(rootView, id);
      if (carInfoStr == null) {
        break missingId;
      }

      id = R.id.carOptionsStr;
      AppCompatTextView carOptionsStr = ViewBindings.findChildViewById(rootView, id);
      if (carOptionsStr == null) {
        break missingId;
      }

      // Neither a lookup nor a null check: the root is cast directly, so a root that is not a
      // MaterialCardView throws ClassCastException here, before the remaining lookups. id keeps
      // R.id.carOptionsStr, which does no harm because id is reassigned before the next break can
      // happen.
      MaterialCardView cvOrderInfo = (MaterialCardView) rootView;

      id = R.id.discountStr;
      TextView discountStr = ViewBindings.findChildViewById(rootView, id);
      if (discountStr == null) {
        break missingId;
      }

      id = R.id.fixPriceStr;
      TextView fixPriceStr = ViewBindings.findChildViewById(rootView, id);
      if (fixPriceStr == null) {
        break missingId;
      }

      id = R.id.flCarNumber;
      FrameLayout flCarNumber = ViewBindings.findChildViewById(rootView, id);
      if (flCarNumber == null) {
        break missingId;
      }

      id = R.id.ivCarColor;
      ImageView ivCarColor = ViewBindings.findChildViewById(rootView, id);
      if (ivCarColor == null) {
        break missingId;
      }

      id = R.id.llAddressesLayout;
      LinearLayout llAddressesLayout = ViewBindings.findChildViewById(rootView, id);
      if (llAddressesLayout == null) {
        break missingId;
      }

      id = R.id.statusStr;
      TextView statusStr = ViewBindings.findChildViewById(rootView, id);
      if (statusStr == null) {
        break missingId;
      }

      id = R.id.timeStr;
      TextView timeStr = ViewBindings.findChildViewById(rootView, id);
      if (timeStr == null) {
        break missingId;
      }

      id = R.id.vStatusIndicator;
      View vStatusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (vStatusIndicator == null) {
        break missingId;
      }

      // This casts the same root a second time, so getRoot and cvOrderInfo return the identical
      // object.
      return new OrdersListItemBinding((MaterialCardView) rootView, carInfoStr, carOptionsStr,
          cvOrderInfo, discountStr, fixPriceStr, flCarNumber, ivCarColor, llAddressesLayout,
          statusStr, timeStr, vStatusIndicator);
    }
    // For example, if only llAddressesLayout is absent, the six lookups before it succeed, id is
    // R.id.llAddressesLayout, and the message ends in package:id/llAddressesLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

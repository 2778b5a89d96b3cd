/*
 * Inflates or takes the receipt_layout view tree and looks up each child view by id, keeping them
 * as public final fields for callers to fill. Both inflate overloads end in bind, which fetches
 * the views one by one in a fixed order and builds the object through the private constructor only
 * once every one is found. A missing id stops the lookup at that view and throws with the id's
 * resource name, and a root that is not a ScrollView fails on the cast. The object holds no other
 * state and changes nothing after construction.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.selrenia.s280356.luza.R;

/**
 * Binding for receipt_layout: a ScrollView page holding the receipt in ccReceipt, the view that is
 * drawn into the saved or shared image.
 */
public final class ReceiptLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the tree's top view, which bind receives and casts.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ConstraintLayout ccReceipt;

  @NonNull
  public final ImageView ivQRCode;

  @NonNull
  public final TextView tvCash;

  @NonNull
  public final TextView tvCashTitle;

  @NonNull
  public final TextView tvCashless;

  @NonNull
  public final TextView tvCashlessTitle;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDocN;

  @NonNull
  public final TextView tvFNSN;

  @NonNull
  public final TextView tvFNSSite;

  @NonNull
  public final TextView tvFiscalSign;

  @NonNull
  public final TextView tvINN;

  @NonNull
  public final TextView tvOFD;

  @NonNull
  public final TextView tvOperationTitle;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvRNKKT;

  @NonNull
  public final TextView tvReceiptType;

  @NonNull
  public final TextView tvSN;

  @NonNull
  public final TextView tvSumNoVAT;

  @NonNull
  public final TextView tvTaxiOwner;

  @NonNull
  public final TextView tvTotalReceived;

  @NonNull
  public final TextView tvTotalSum;

  private ReceiptLayoutBinding(@NonNull ScrollView rootView, @NonNull ConstraintLayout ccReceipt,
      @NonNull ImageView ivQRCode, @NonNull TextView tvCash, @NonNull TextView tvCashTitle,
      @NonNull TextView tvCashless, @NonNull TextView tvCashlessTitle, @NonNull TextView tvDate,
      @NonNull TextView tvDocN, @NonNull TextView tvFNSN, @NonNull TextView tvFNSSite,
      @NonNull TextView tvFiscalSign, @NonNull TextView tvINN, @NonNull TextView tvOFD,
      @NonNull TextView tvOperationTitle, @NonNull TextView tvPrice, @NonNull TextView tvRNKKT,
      @NonNull TextView tvReceiptType, @NonNull TextView tvSN, @NonNull TextView tvSumNoVAT,
      @NonNull TextView tvTaxiOwner, @NonNull TextView tvTotalReceived, @NonNull TextView tvTotalSum) {
    this.rootView = rootView;
    this.ccReceipt = ccReceipt;
    this.ivQRCode = ivQRCode;
    this.tvCash = tvCash;
    this.tvCashTitle = tvCashTitle;
    this.tvCashless = tvCashless;
    this.tvCashlessTitle = tvCashlessTitle;
    this.tvDate = tvDate;
    this.tvDocN = tvDocN;
    this.tvFNSN = tvFNSN;
    this.tvFNSSite = tvFNSSite;
    this.tvFiscalSign = tvFiscalSign;
    this.tvINN = tvINN;
    this.tvOFD = tvOFD;
    this.tvOperationTitle = tvOperationTitle;
    this.tvPrice = tvPrice;
    this.tvRNKKT = tvRNKKT;
    this.tvReceiptType = tvReceiptType;
    this.tvSN = tvSN;
    this.tvSumNoVAT = tvSumNoVAT;
    this.tvTaxiOwner = tvTaxiOwner;
    this.tvTotalReceived = tvTotalReceived;
    this.tvTotalSum = tvTotalSum;
  }

  /**
   * The ScrollView page itself, the view a caller adds to a window or parent; ccReceipt sits
   * inside it.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the view without a parent, so the root's layout_ attributes are not resolved against
    // one and the caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached even when attachToParent is true: LayoutInflater.inflate with attach
    // returns the parent, while bind needs the layout's own root.
    View root = inflater.inflate(R.layout.receipt_layout, parent, false);
    // With attachToParent true, parent must be non-null; the root is added after parent's existing
    // children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptLayoutBinding bind(@NonNull View rootView) {
    // Declared outside the block so that, after a break, it still holds the id whose view was not
    // found.
    int id;
    // Each lookup that finds nothing breaks out of this block, and the last step inside it
    // returns, so code after the block runs only when a view is missing.
    missingId: {
      id = R.id.ccReceipt;
      // Searches the views below rootView and gives null when none has the id; the lookups run in
      // field order, so the first missing one is reported, e.g. with tvDate and tvSN both absent
      // the message names tvDate.
      ConstraintLayout ccReceipt = ViewBindings.findChildViewById(rootView, id);
      if (ccReceipt == null) {
        break missingId;
      }

      id = R.id.ivQRCode;
      ImageView ivQRCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQRCode == null) {
        break missingId;
      }

      id = R.id.tvCash;
      TextView tvCash = ViewBindings.findChildViewById(rootView, id);
      if (tvCash == null) {
        break missingId;
      }

      id = R.id.tvCashTitle;
      TextView tvCashTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCashTitle == null) {
        break missingId;
      }

      id = R.id.tvCashless;
      TextView tvCashless = ViewBindings.findChildViewById(rootView, id);
      if (tvCashless == null) {
        break missingId;
      }

      id = R.id.tvCashlessTitle;
      TextView tvCashlessTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCashlessTitle == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDocN;
      TextView tvDocN = ViewBindings.findChildViewById(rootView, id);
      if (tvDocN == null) {
        break missingId;
      }

      id = R.id.tvFNSN;
      TextView tvFNSN = ViewBindings.findChildViewById(rootView, id);
      if (tvFNSN == null) {
        break missingId;
      }

      id = R.id.tvFNSSite;
      TextView tvFNSSite = ViewBindings.findChildViewById(rootView, id);
      if (tvFNSSite == null) {
        break missingId;
      }

      id = R.id.tvFiscalSign;
      TextView tvFiscalSign = ViewBindings.findChildViewById(rootView, id);
      if (tvFiscalSign == null) {
        break missingId;
      }

      id = R.id.tvINN;
      TextView tvINN = ViewBindings.findChildViewById(rootView, id);
      if (tvINN == null) {
        break missingId;
      }

      id = R.id.tvOFD;
      TextView tvOFD = ViewBindings.findChildViewById(rootView, id);
      if (tvOFD == null) {
        break missingId;
      }

      id = R.id.tvOperationTitle;
      TextView tvOperationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOperationTitle == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvRNKKT;
      TextView tvRNKKT = ViewBindings.findChildViewById(rootView, id);
      if (tvRNKKT == null) {
        break missingId;
      }

      id = R.id.tvReceiptType;
      TextView tvReceiptType = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiptType == null) {
        break missingId;
      }

      id = R.id.tvSN;
      TextView tvSN = ViewBindings.findChildViewById(rootView, id);
      if (tvSN == null) {
        break missingId;
      }

      id = R.id.tvSumNoVAT;
      TextView tvSumNoVAT = ViewBindings.findChildViewById(rootView, id);
      if (tvSumNoVAT == null) {
        break missingId;
      }

      id = R.id.tvTaxiOwner;
      TextView tvTaxiOwner = ViewBindings.findChildViewById(rootView, id);
      if (tvTaxiOwner == null) {
        break missingId;
      }

      id = R.id.tvTotalReceived;
      TextView tvTotalReceived = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalReceived == null) {
        break missingId;
      }

      id = R.id.tvTotalSum;
      TextView tvTotalSum = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalSum == null) {
        break missingId;
      }

      // The root is cast only here, after all 22 children are found; a root of another type throws
      // ClassCastException instead of the missing-view error.
      return new ReceiptLayoutBinding((ScrollView) rootView, ccReceipt, ivQRCode, tvCash,
          tvCashTitle, tvCashless, tvCashlessTitle, tvDate, tvDocN, tvFNSN, tvFNSSite, tvFiscalSign,
          tvINN, tvOFD, tvOperationTitle, tvPrice, tvRNKKT, tvReceiptType, tvSN, tvSumNoVAT,
          tvTaxiOwner, tvTotalReceived, tvTotalSum);
    }
    // Gives the full resource name as package:type/entry, e.g. ru.selrenia.s280356.luza:id/tvDate
    // when tvDate is the one missing.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries that name, so a layout without one of these views fails at
    // bind time and says which view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

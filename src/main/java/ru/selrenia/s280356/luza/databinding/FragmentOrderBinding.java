/*
 * Holds typed references to the views of the order screen's layout, so callers can reach each one
 * without repeated id lookups. Callers get an instance through inflate, which builds the layout
 * and hands its root to bind, or through bind directly when the view hierarchy already exists.
 * bind resolves every required id under the root in a fixed order and stops at the first one it
 * cannot find, throwing with that id's resource name. Only when all lookups succeed does it call
 * the private constructor, so every public field of a returned binding refers to a view, and
 * getRoot returns the same ConstraintLayout that bind received.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import ru.selrenia.s280356.luza.R;

/**
 * Immutable after construction: every view reference is final and set once by the private
 * constructor, so a binding stays tied to one inflated hierarchy, and a fresh hierarchy needs a
 * fresh binding.
 */
public final class FragmentOrderBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind casts the hierarchy root to ConstraintLayout,
   * so a layout whose root is any other type cannot produce a binding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton bCancelNo;

  @NonNull
  public final MaterialButton bCancelYes;

  @NonNull
  public final MaterialButton bCloseReceipts;

  @NonNull
  public final ImageButton bDislike;

  @NonNull
  public final MaterialButton bFeedbackLater;

  @NonNull
  public final ImageButton bLike;

  /**
   * Barrier, Guideline and Group fields are ConstraintLayout helpers rather than content views;
   * they position or gather other views but are looked up and null-checked by id exactly like the
   * widgets.
   */
  @NonNull
  public final Barrier bReceiptsTitle;

  @NonNull
  public final MaterialButton bSaveReceipt;

  @NonNull
  public final MaterialButton bSendReceipt;

  @NonNull
  public final Barrier barrierCancel;

  @NonNull
  public final View bottomSheetBackground;

  @NonNull
  public final ImageButton btnReceipts;

  @NonNull
  public final Barrier buttonsBarrier;

  @NonNull
  public final MaterialButton cancelBtn;

  @NonNull
  public final TextView carInfoStr;

  @NonNull
  public final TextView carOptionsStr;

  @NonNull
  public final MaterialCardView cvCancelOrder;

  @NonNull
  public final MaterialCardView cvFeedbackBackground;

  @NonNull
  public final MaterialCardView cvReceipts;

  @NonNull
  public final FloatingActionButton fabAutoZoom;

  @NonNull
  public final FrameLayout flCarNumber;

  @NonNull
  public final Guideline gBottomGuide;

  /**
   * A ConstraintLayout Group applies visibility and elevation changes to every view it references,
   * so changing this one affects several views at once rather than a single widget.
   */
  @NonNull
  public final Group gHeadViews;

  @NonNull
  public final Guideline gLeftGuide;

  @NonNull
  public final Guideline gRightGuide;

  @NonNull
  public final Guideline gTopGuide;

  @NonNull
  public final ImageView ivCancelOrder;

  @NonNull
  public final ImageView ivCarColor;

  @NonNull
  public final LinearLayout llAddressesLayout;

  @NonNull
  public final LinearLayout llReceiptsIndicator;

  @NonNull
  public final CircularProgressIndicator pbReceiptsLoading;

  @NonNull
  public final MaterialButton repeatBackwardsBtn;

  @NonNull
  public final MaterialButton repeatBtn;

  @NonNull
  public final TextView statusStr;

  @NonNull
  public final TextView tvCancelOrderTitle;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvFeedbackTitle;

  @NonNull
  public final TextView tvHeadTitle;

  @NonNull
  public final TextView tvOrderTime;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvReceiptsError;

  @NonNull
  public final TextView tvReceiptsTitle;

  @NonNull
  public final View vHead;

  @NonNull
  public final View vPriceSpacer;

  @NonNull
  public final View vReceiptsBG;

  @NonNull
  public final View vStatusIndicator;

  /**
   * ViewPager2 shows no pages until the caller sets an adapter on it; the binding only supplies
   * the reference.
   */
  @NonNull
  public final ViewPager2 vpReceipts;

  private FragmentOrderBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton bCancelNo,
      @NonNull MaterialButton bCancelYes, @NonNull MaterialButton bCloseReceipts,
      @NonNull ImageButton bDislike, @NonNull MaterialButton bFeedbackLater,
      @NonNull ImageButton bLike, @NonNull Barrier bReceiptsTitle,
      @NonNull MaterialButton bSaveReceipt, @NonNull MaterialButton bSendReceipt,
      @NonNull Barrier barrierCancel, @NonNull View bottomSheetBackground,
      @NonNull ImageButton btnReceipts, @NonNull Barrier buttonsBarrier,
      @NonNull MaterialButton cancelBtn, @NonNull TextView carInfoStr,
      @NonNull TextView carOptionsStr, @NonNull MaterialCardView cvCancelOrder,
      @NonNull MaterialCardView cvFeedbackBackground, @NonNull MaterialCardView cvReceipts,
      @NonNull FloatingActionButton fabAutoZoom, @NonNull FrameLayout flCarNumber,
      @NonNull Guideline gBottomGuide, @NonNull Group gHeadViews, @NonNull Guideline gLeftGuide,
      @NonNull Guideline gRightGuide, @NonNull Guideline gTopGuide, @NonNull ImageView ivCancelOrder,
      @NonNull ImageView ivCarColor, @NonNull LinearLayout llAddressesLayout,
      @NonNull LinearLayout llReceiptsIndicator,
      @NonNull CircularProgressIndicator pbReceiptsLoading,
      @NonNull MaterialButton repeatBackwardsBtn, @NonNull MaterialButton repeatBtn,
      @NonNull TextView statusStr, @NonNull TextView tvCancelOrderTitle,
      @NonNull TextView tvComment, @NonNull TextView tvFeedbackTitle, @NonNull TextView tvHeadTitle,
      @NonNull TextView tvOrderTime, @NonNull TextView tvPrice,
      @NonNull TextView tvReceiptsError, @NonNull TextView tvReceiptsTitle, @NonNull View vHead,
      @NonNull View vPriceSpacer, @NonNull View vReceiptsBG, @NonNull View vStatusIndicator,
      @NonNull ViewPager2 vpReceipts) {
    // Each argument is stored in the field of the same name; the argument order here must match
    // the order bind passes them in, because many neighbouring parameters share a type and a swap
    // would still compile.
    this.rootView = rootView;
    this.bCancelNo = bCancelNo;
    this.bCancelYes = bCancelYes;
    this.bCloseReceipts = bCloseReceipts;
    this.bDislike = bDislike;
    this.bFeedbackLater = bFeedbackLater;
    this.bLike = bLike;
    this.bReceiptsTitle = bReceiptsTitle;
    this.bSaveReceipt = bSaveReceipt;
    this.bSendReceipt = bSendReceipt;
    this.barrierCancel = barrierCancel;
    this.bottomSheetBackground = bottomSheetBackground;
    this.btnReceipts = btnReceipts;
    this.buttonsBarrier = buttonsBarrier;
    this.cancelBtn = cancelBtn;
    this.carInfoStr = carInfoStr;
    this.carOptionsStr = carOptionsStr;
    this.cvCancelOrder = cvCancelOrder;
    this.cvFeedbackBackground = cvFeedbackBackground;
    this.cvReceipts = cvReceipts;
    this.fabAutoZoom = fabAutoZoom;
    this.flCarNumber = flCarNumber;
    this.gBottomGuide = gBottomGuide;
    this.gHeadViews = gHeadViews;
    this.gLeftGuide = gLeftGuide;
    this.gRightGuide = gRightGuide;
    this.gTopGuide = gTopGuide;
    this.ivCancelOrder = ivCancelOrder;
    this.ivCarColor = ivCarColor;
    this.llAddressesLayout = llAddressesLayout;
    this.llReceiptsIndicator = llReceiptsIndicator;
    this.pbReceiptsLoading = pbReceiptsLoading;
    this.repeatBackwardsBtn = repeatBackwardsBtn;
    this.repeatBtn = repeatBtn;
    this.statusStr = statusStr;
    this.tvCancelOrderTitle = tvCancelOrderTitle;
    this.tvComment = tvComment;
    this.tvFeedbackTitle = tvFeedbackTitle;
    this.tvHeadTitle = tvHeadTitle;
    this.tvOrderTime = tvOrderTime;
    this.tvPrice = tvPrice;
    this.tvReceiptsError = tvReceiptsError;
    this.tvReceiptsTitle = tvReceiptsTitle;
    this.vHead = vHead;
    this.vPriceSpacer = vPriceSpacer;
    this.vReceiptsBG = vReceiptsBG;
    this.vStatusIndicator = vStatusIndicator;
    this.vpReceipts = vpReceipts;
  }

  /**
   * Satisfies ViewBinding; the result is the layout root itself, never the parent that inflate may
   * have added it to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment; with a null parent the inflater has
   * no container to build layout params from, so layout_ attributes on the layout root take effect
   * only once the caller adds the view somewhere.
   */
  @NonNull
  public static FragmentOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent has to be non-null, because the inflated root is added to
   * it with addView.
   */
  @NonNull
  public static FragmentOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, whatever the caller asked, so the inflater returns
    // the layout's own root rather than parent, which is what bind needs, while a non-null parent
    // still supplies layout params for it.
    View root = inflater.inflate(R.layout.fragment_order, parent, false);
    // Attaching by hand after inflation gives the same view tree as attachToRoot true while
    // keeping the layout root as the value passed on.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind throws if the layout lacks any expected id, and when attachToParent was true the root
    // has already been added to parent by that point.
    return bind(root);
  }

  /**
   * Works on any already inflated view, as long as it is a ConstraintLayout containing all the ids
   * below. Lookups run in field order and the first failure ends the method, so a single call
   * reports only one missing id even when several are absent.
   */
  @NonNull
  public static FragmentOrderBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then holds the id that was not found.
    int id;
    // The labelled block lets each failed lookup jump past the constructor call to the error path
    // without nested ifs or a flag; breaking out of the block is the only way to reach the throw
    // below.
    missingId: {
      // id is written before each lookup so that, on a break, it still holds the id just tried;
      // swapping this line with the lookup would report the previous view's id instead.
      id = R.id.bCancelNo;
      // findChildViewById searches below rootView and returns null when nothing has this id; the
      // result is cast to the declared type at assignment, so a view with this id but another
      // class throws ClassCastException here instead of taking the missing-id path.
      MaterialButton bCancelNo = ViewBindings.findChildViewById(rootView, id);
      if (bCancelNo == null) {
        break missingId;
      }

      id = R.id.bCancelYes;
      MaterialButton bCancelYes = ViewBindings.findChildViewById(rootView, id);
      if (bCancelYes == null) {
        break missingId;
      }

      id = R.id.bCloseReceipts;
      MaterialButton bCloseReceipts = ViewBindings.findChildViewById(rootView, id);
      if (bCloseReceipts == null) {
        break missingId;
      }

      id = R.id.bDislike;
      ImageButton bDislike = ViewBindings.findChildViewById(rootView, id);
      if (bDislike == null) {
        break missingId;
      }

      id = R.id.bFeedbackLater;
      MaterialButton bFeedbackLater = ViewBindings.findChildViewById(rootView, id);
      if (bFeedbackLater == null) {
        break missingId;
      }

      id = R.id.bLike;
      ImageButton bLike = ViewBindings.findChildViewById(rootView, id);
      if (bLike == null) {
        break missingId;
      }

      // Helper views go through the same null check as widgets, so removing a barrier from the
      // layout makes bind fail just as removing a button would.
      id = R.id.bReceiptsTitle;
      Barrier bReceiptsTitle = ViewBindings.findChildViewById(rootView, id);
      if (bReceiptsTitle == null) {
        break missingId;
      }

      id = R.id.bSaveReceipt;
      MaterialButton bSaveReceipt = ViewBindings.findChildViewById(rootView, id);
      if (bSaveReceipt == null) {
        break missingId;
      }

      id = R.id.bSendReceipt;
      MaterialButton bSendReceipt = ViewBindings.findChildViewById(rootView, id);
      if (bSendReceipt == null) {
        break missingId;
      }

      id = R.id.barrierCancel;
      Barrier barrierCancel = ViewBindings.findChildViewById(rootView, id);
      if (barrierCancel == null) {
        break missingId;
      }

      id = R.id.bottomSheetBackground;
      View bottomSheetBackground = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetBackground == null) {
        break missingId;
      }

      id = R.id.btnReceipts;
      ImageButton btnReceipts = ViewBindings.findChildViewById(rootView, id);
      if (btnReceipts == null) {
        break missingId;
      }

      id = R.id.buttonsBarrier;
      Barrier buttonsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (buttonsBarrier == null) {
        break missingId;
      }

      id = R.id.cancelBtn;
      MaterialButton cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.carInfoStr;
      TextView carInfoStr = ViewBindings.findChildViewById(rootView, id);
      if (carInfoStr == null) {
        break missingId;
      }

      id = R.id.carOptionsStr;
      TextView carOptionsStr = ViewBindings.findChildViewById(rootView, id);
      if (carOptionsStr == null) {
        break missingId;
      }

      id = R.id.cvCancelOrder;
      MaterialCardView cvCancelOrder = ViewBindings.findChildViewById(rootView, id);
      if (cvCancelOrder == null) {
        break missingId;
      }

      id = R.id.cvFeedbackBackground;
      MaterialCardView cvFeedbackBackground = ViewBindings.findChildViewById(rootView, id);
      if (cvFeedbackBackground == null) {
        break missingId;
      }

      id = R.id.cvReceipts;
      MaterialCardView cvReceipts = ViewBindings.findChildViewById(rootView, id);
      if (cvReceipts == null) {
        break missingId;
      }

      id = R.id.fabAutoZoom;
      FloatingActionButton fabAutoZoom = ViewBindings.findChildViewById(rootView, id);
      if (fabAutoZoom == null) {
        break missingId;
      }

      id = R.id.flCarNumber;
      FrameLayout flCarNumber = ViewBindings.findChildViewById(rootView, id);
      if (flCarNumber == null) {
        break missingId;
      }

      id = R.id.gBottomGuide;
      Guideline gBottomGuide = ViewBindings.findChildViewById(rootView, id);
      if (gBottomGuide == null) {
        break missingId;
      }

      // The Group is required too: without it bind throws before any binding exists, even if every
      // content view is present.
      id = R.id.gHeadViews;
      Group gHeadViews = ViewBindings.findChildViewById(rootView, id);
      if (gHeadViews == null) {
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

      id = R.id.ivCancelOrder;
      ImageView ivCancelOrder = ViewBindings.findChildViewById(rootView, id);
      if (ivCancelOrder == null) {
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

      id = R.id.llReceiptsIndicator;
      LinearLayout llReceiptsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (llReceiptsIndicator == null) {
        break missingId;
      }

      id = R.id.pbReceiptsLoading;
      CircularProgressIndicator pbReceiptsLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbReceiptsLoading == null) {
        break missingId;
      }

      id = R.id.repeatBackwardsBtn;
      MaterialButton repeatBackwardsBtn = ViewBindings.findChildViewById(rootView, id);
      if (repeatBackwardsBtn == null) {
        break missingId;
      }

      id = R.id.repeatBtn;
      MaterialButton repeatBtn = ViewBindings.findChildViewById(rootView, id);
      if (repeatBtn == null) {
        break missingId;
      }

      id = R.id.statusStr;
      TextView statusStr = ViewBindings.findChildViewById(rootView, id);
      if (statusStr == null) {
        break missingId;
      }

      id = R.id.tvCancelOrderTitle;
      TextView tvCancelOrderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelOrderTitle == null) {
        break missingId;
      }

      id = R.id.tvComment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tvFeedbackTitle;
      TextView tvFeedbackTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedbackTitle == null) {
        break missingId;
      }

      id = R.id.tvHeadTitle;
      TextView tvHeadTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeadTitle == null) {
        break missingId;
      }

      id = R.id.tvOrderTime;
      TextView tvOrderTime = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderTime == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvReceiptsError;
      TextView tvReceiptsError = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiptsError == null) {
        break missingId;
      }

      id = R.id.tvReceiptsTitle;
      TextView tvReceiptsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiptsTitle == null) {
        break missingId;
      }

      id = R.id.vHead;
      View vHead = ViewBindings.findChildViewById(rootView, id);
      if (vHead == null) {
        break missingId;
      }

      id = R.id.vPriceSpacer;
      View vPriceSpacer = ViewBindings.findChildViewById(rootView, id);
      if (vPriceSpacer == null) {
        break missingId;
      }

      id = R.id.vReceiptsBG;
      View vReceiptsBG = ViewBindings.findChildViewById(rootView, id);
      if (vReceiptsBG == null) {
        break missingId;
      }

      id = R.id.vStatusIndicator;
      View vStatusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (vStatusIndicator == null) {
        break missingId;
      }

      id = R.id.vpReceipts;
      // Last required lookup; reaching the constructor below means every earlier check passed.
      ViewPager2 vpReceipts = ViewBindings.findChildViewById(rootView, id);
      if (vpReceipts == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after all lookups succeed, so a hierarchy with
      // the right ids but a different root type fails with ClassCastException, not with the
      // missing-view message.
      return new FragmentOrderBinding((ConstraintLayout) rootView, bCancelNo, bCancelYes,
          bCloseReceipts, bDislike, bFeedbackLater, bLike, bReceiptsTitle, bSaveReceipt,
          bSendReceipt, barrierCancel, bottomSheetBackground, btnReceipts, buttonsBarrier,
          cancelBtn, carInfoStr, carOptionsStr, cvCancelOrder, cvFeedbackBackground, cvReceipts,
          fabAutoZoom, flCarNumber, gBottomGuide, gHeadViews, gLeftGuide, gRightGuide, gTopGuide,
          ivCancelOrder, ivCarColor, llAddressesLayout, llReceiptsIndicator, pbReceiptsLoading,
          repeatBackwardsBtn, repeatBtn, statusStr, tvCancelOrderTitle, tvComment,
          tvFeedbackTitle, tvHeadTitle, tvOrderTime, tvPrice, tvReceiptsError, tvReceiptsTitle,
          vHead, vPriceSpacer, vReceiptsBG, vStatusIndicator, vpReceipts);
    }
    // Reached only through a break; getResourceName turns the failed integer id into a name of the
    // form package:type/entry, so if bLike was absent the name ends in id/bLike, which can be
    // matched against the layout directly.
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the fixed prefix with that name, for example the prefix followed by a name
    // ending in id/bLike; callers catching this see a NullPointerException, the same type as a
    // null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the views of the fragment_new_order_second layout in one object with a typed final field
 * per child view, so callers reach them without their own lookups. The two inflate overloads build
 * the view tree and pass its root to bind. bind looks up each required child by id, in a fixed
 * order, and hands them all to the private constructor. If any lookup fails, bind throws instead
 * of returning a partly filled object, so every field of a binding that exists holds a view.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import ru.selrenia.s280356.luza.R;

/**
 * Each instance belongs to the one view tree it was bound to. A second inflate or bind call makes
 * a new tree and a new binding, and does not refresh an older one.
 */
public final class FragmentNewOrderSecondBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. bind casts it to ConstraintLayout, so the
   * layout's top element must be of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialAutoCompleteTextView atvEntrances;

  @NonNull
  public final MaterialButton bMinusPrice;

  @NonNull
  public final MaterialButton bOptions;

  @NonNull
  public final MaterialButton bOrder;

  @NonNull
  public final MaterialButton bPayment;

  @NonNull
  public final MaterialButton bPlusPrice;

  @NonNull
  public final MaterialButton bSaveEntrance;

  @NonNull
  public final View bottomSheetBackground;

  @NonNull
  public final FloatingActionButton fabAutoZoom;

  @NonNull
  public final FloatingActionButton fabBackToFirst;

  /**
   * The Guideline fields are ConstraintLayout guidelines, which other views can be constrained to.
   * Moving one shifts those views.
   */
  @NonNull
  public final Guideline gBottomGuide;

  @NonNull
  public final Guideline gKeyboardTop;

  /**
   * A ConstraintLayout Group changes the visibility of the views it references all at once, so
   * showing or hiding this field affects more than one view.
   */
  @NonNull
  public final Group gProgress;

  @NonNull
  public final Guideline gTopGuide;

  @NonNull
  public final FrameLayout lOptions;

  @NonNull
  public final LinearLayoutCompat llEntrance;

  @NonNull
  public final CircularProgressIndicator pbIndicator;

  @NonNull
  public final RecyclerView rvAddressesList;

  @NonNull
  public final TextInputLayout spEntrance;

  @NonNull
  public final View spacer;

  @NonNull
  public final AppCompatTextView tvProgressInfo;

  @NonNull
  public final TextView tvRidePrice;

  @NonNull
  public final View vAddOrderProgressBackground;

  @NonNull
  public final View vBackSpacer;

  @NonNull
  public final View vEntranceBackground;

  @NonNull
  public final View vPriceSpacer;

  private FragmentNewOrderSecondBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialAutoCompleteTextView atvEntrances, @NonNull MaterialButton bMinusPrice,
      @NonNull MaterialButton bOptions, @NonNull MaterialButton bOrder,
      @NonNull MaterialButton bPayment, @NonNull MaterialButton bPlusPrice,
      @NonNull MaterialButton bSaveEntrance, @NonNull View bottomSheetBackground,
      @NonNull FloatingActionButton fabAutoZoom, @NonNull FloatingActionButton fabBackToFirst,
      @NonNull Guideline gBottomGuide, @NonNull Guideline gKeyboardTop, @NonNull Group gProgress,
      @NonNull Guideline gTopGuide, @NonNull FrameLayout lOptions,
      @NonNull LinearLayoutCompat llEntrance, @NonNull CircularProgressIndicator pbIndicator,
      @NonNull RecyclerView rvAddressesList, @NonNull TextInputLayout spEntrance,
      @NonNull View spacer, @NonNull AppCompatTextView tvProgressInfo,
      @NonNull TextView tvRidePrice, @NonNull View vAddOrderProgressBackground,
      @NonNull View vBackSpacer, @NonNull View vEntranceBackground, @NonNull View vPriceSpacer) {
    this.rootView = rootView;
    this.atvEntrances = atvEntrances;
    this.bMinusPrice = bMinusPrice;
    this.bOptions = bOptions;
    this.bOrder = bOrder;
    this.bPayment = bPayment;
    this.bPlusPrice = bPlusPrice;
    this.bSaveEntrance = bSaveEntrance;
    this.bottomSheetBackground = bottomSheetBackground;
    this.fabAutoZoom = fabAutoZoom;
    this.fabBackToFirst = fabBackToFirst;
    this.gBottomGuide = gBottomGuide;
    this.gKeyboardTop = gKeyboardTop;
    this.gProgress = gProgress;
    this.gTopGuide = gTopGuide;
    this.lOptions = lOptions;
    this.llEntrance = llEntrance;
    this.pbIndicator = pbIndicator;
    this.rvAddressesList = rvAddressesList;
    this.spEntrance = spEntrance;
    this.spacer = spacer;
    this.tvProgressInfo = tvProgressInfo;
    this.tvRidePrice = tvRidePrice;
    this.vAddOrderProgressBackground = vAddOrderProgressBackground;
    this.vBackSpacer = vBackSpacer;
    this.vEntranceBackground = vEntranceBackground;
    this.vPriceSpacer = vPriceSpacer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root on every call; it is the view a fragment would return as its content.
    return rootView;
  }

  @NonNull
  public static FragmentNewOrderSecondBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewOrderSecondBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater never attaches the tree itself. A non-null parent still
    // supplies layout params for the root, and attaching is done just below.
    View root = inflater.inflate(R.layout.fragment_new_order_second, parent, false);
    // When attachToParent is true, parent must be non-null, or the addView call fails with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so the returned binding refers to the same views that were added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentNewOrderSecondBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A labeled block: a failed lookup jumps past the return to the error code at the end. Each
    // step stores its id in id before searching, so after a break id names the lookup that failed.
    missingId: {
      id = R.id.atvEntrances;
      // findChildViewById searches the views under rootView and returns null when none has the id.
      // The result is cast to the declared local type, so a view of a different class with this id
      // causes a ClassCastException rather than a break.
      MaterialAutoCompleteTextView atvEntrances = ViewBindings.findChildViewById(rootView, id);
      if (atvEntrances == null) {
        break missingId;
      }

      // Lookups run in field order and stop at the first miss. For example, if the layout had no
      // bOrder, the first three views would be found, id would hold R.id.bOrder, and the error
      // message would name that id and no later one.
      id = R.id.bMinusPrice;
      MaterialButton bMinusPrice = ViewBindings.findChildViewById(rootView, id);
      if (bMinusPrice == null) {
        break missingId;
      }

      id = R.id.bOptions;
      MaterialButton bOptions = ViewBindings.findChildViewById(rootView, id);
      if (bOptions == null) {
        break missingId;
      }

      id = R.id.bOrder;
      MaterialButton bOrder = ViewBindings.findChildViewById(rootView, id);
      if (bOrder == null) {
        break missingId;
      }

      id = R.id.bPayment;
      MaterialButton bPayment = ViewBindings.findChildViewById(rootView, id);
      if (bPayment == null) {
        break missingId;
      }

      id = R.id.bPlusPrice;
      MaterialButton bPlusPrice = ViewBindings.findChildViewById(rootView, id);
      if (bPlusPrice == null) {
        break missingId;
      }

      id = R.id.bSaveEntrance;
      MaterialButton bSaveEntrance = ViewBindings.findChildViewById(rootView, id);
      if (bSaveEntrance == null) {
        break missingId;
      }

      id = R.id.bottomSheetBackground;
      View bottomSheetBackground = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetBackground == null) {
        break missingId;
      }

      id = R.id.fabAutoZoom;
      FloatingActionButton fabAutoZoom = ViewBindings.findChildViewById(rootView, id);
      if (fabAutoZoom == null) {
        break missingId;
      }

      id = R.id.fabBackToFirst;
      FloatingActionButton fabBackToFirst = ViewBindings.findChildViewById(rootView, id);
      if (fabBackToFirst == null) {
        break missingId;
      }

      id = R.id.gBottomGuide;
      Guideline gBottomGuide = ViewBindings.findChildViewById(rootView, id);
      if (gBottomGuide == null) {
        break missingId;
      }

      id = R.id.gKeyboardTop;
      Guideline gKeyboardTop = ViewBindings.findChildViewById(rootView, id);
      if (gKeyboardTop == null) {
        break missingId;
      }

      id = R.id.gProgress;
      // A Group found here still counts as a child view for the lookup, even though it draws
      // nothing itself.
      Group gProgress = ViewBindings.findChildViewById(rootView, id);
      if (gProgress == null) {
        break missingId;
      }

      id = R.id.gTopGuide;
      Guideline gTopGuide = ViewBindings.findChildViewById(rootView, id);
      if (gTopGuide == null) {
        break missingId;
      }

      id = R.id.lOptions;
      FrameLayout lOptions = ViewBindings.findChildViewById(rootView, id);
      if (lOptions == null) {
        break missingId;
      }

      id = R.id.llEntrance;
      LinearLayoutCompat llEntrance = ViewBindings.findChildViewById(rootView, id);
      if (llEntrance == null) {
        break missingId;
      }

      id = R.id.pbIndicator;
      CircularProgressIndicator pbIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbIndicator == null) {
        break missingId;
      }

      id = R.id.rvAddressesList;
      RecyclerView rvAddressesList = ViewBindings.findChildViewById(rootView, id);
      if (rvAddressesList == null) {
        break missingId;
      }

      id = R.id.spEntrance;
      TextInputLayout spEntrance = ViewBindings.findChildViewById(rootView, id);
      if (spEntrance == null) {
        break missingId;
      }

      id = R.id.spacer;
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.tvProgressInfo;
      AppCompatTextView tvProgressInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressInfo == null) {
        break missingId;
      }

      id = R.id.tvRidePrice;
      TextView tvRidePrice = ViewBindings.findChildViewById(rootView, id);
      if (tvRidePrice == null) {
        break missingId;
      }

      id = R.id.vAddOrderProgressBackground;
      View vAddOrderProgressBackground = ViewBindings.findChildViewById(rootView, id);
      if (vAddOrderProgressBackground == null) {
        break missingId;
      }

      id = R.id.vBackSpacer;
      View vBackSpacer = ViewBindings.findChildViewById(rootView, id);
      if (vBackSpacer == null) {
        break missingId;
      }

      id = R.id.vEntranceBackground;
      View vEntranceBackground = ViewBindings.findChildViewById(rootView, id);
      if (vEntranceBackground == null) {
        break missingId;
      }

      id = R.id.vPriceSpacer;
      View vPriceSpacer = ViewBindings.findChildViewById(rootView, id);
      if (vPriceSpacer == null) {
        break missingId;
      }

      // Reached only when all lookups succeed. The arguments follow the constructor's parameter
      // order, so adding a field means changing the fields, the constructor and this call
      // together.
      return new FragmentNewOrderSecondBinding((ConstraintLayout) rootView, atvEntrances,
          bMinusPrice, bOptions, bOrder, bPayment, bPlusPrice, bSaveEntrance, bottomSheetBackground,
          fabAutoZoom, fabBackToFirst, gBottomGuide, gKeyboardTop, gProgress, gTopGuide, lOptions,
          llEntrance, pbIndicator, rvAddressesList, spEntrance, spacer, tvProgressInfo, tvRidePrice,
          vAddOrderProgressBackground, vBackSpacer, vEntranceBackground, vPriceSpacer);
    }
    // Turns the numeric id of the failed lookup into its resource name, so the message shows a
    // readable id instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is the only failure bind reports for a missing view. Callers get
    // either a complete binding or this exception, never null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the nineteen views of the fragment_get_address layout: address input
 * and autocomplete list, zoom and choose buttons, location buttons with a progress ring,
 * guidelines and plain spacer views. The three-argument inflate builds the layout and attaches it
 * to parent only when asked, and the one-argument form passes a null parent. Both end in bind.
 * bind looks up each child in alphabetical field order and returns a holder only after all
 * nineteen are found; otherwise it throws naming the first id that was absent. Instances are
 * immutable, so a fresh inflation needs a new holder.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.jorgecastilloprz.FABProgressCircle;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.selrenia.s280356.luza.R;

/**
 * Every field is final and annotated non-null, and bind enforces that before construction. Code
 * using this holder can read any field directly.
 */
@SuppressWarnings("all")
public final class FragmentGetAddressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bChoose is declared as TextView, not a button type. It binds whatever TextView, or TextView
   * subclass, the layout gives this id, and anything else throws ClassCastException in bind.
   */
  @NonNull
  public final TextView bChoose;

  @NonNull
  public final MaterialButton bZoomIn;

  @NonNull
  public final MaterialButton bZoomOut;

  @NonNull
  public final MaterialCardView cvMapButtons;

  @NonNull
  public final TextInputEditText etAddress;

  /**
   * fabLocationProgress and fabMyLocation are bound as separate views. The holder keeps both
   * references but sets up no relation between them.
   */
  @NonNull
  public final FABProgressCircle fabLocationProgress;

  @NonNull
  public final FloatingActionButton fabMyLocation;

  @NonNull
  public final Guideline gBottomGuide;

  @NonNull
  public final Guideline gTopGuide;

  @NonNull
  public final Guideline glMapCenterVertical;

  @NonNull
  public final ImageView ivMeIcon;

  @NonNull
  public final CircularProgressIndicator pbAddressAutocomplete;

  /**
   * bind only looks up rvAutocomplete. It sets no adapter or layout manager, so the caller must
   * supply both before the list shows anything.
   */
  @NonNull
  public final RecyclerView rvAutocomplete;

  @NonNull
  public final TextInputLayout tilAddress;

  @NonNull
  public final TextView tvHeadTitle;

  /**
   * vBottomCenterOffset, vEntranceHeaderSpacer and vHead are typed as plain View, so only View
   * methods are available on them without a cast by the caller.
   */
  @NonNull
  public final View vBottomCenterOffset;

  @NonNull
  public final View vEntranceHeaderSpacer;

  @NonNull
  public final View vHead;

  private FragmentGetAddressBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bChoose, @NonNull MaterialButton bZoomIn, @NonNull MaterialButton bZoomOut,
      @NonNull MaterialCardView cvMapButtons, @NonNull TextInputEditText etAddress,
      @NonNull FABProgressCircle fabLocationProgress, @NonNull FloatingActionButton fabMyLocation,
      @NonNull Guideline gBottomGuide, @NonNull Guideline gTopGuide,
      @NonNull Guideline glMapCenterVertical, @NonNull ImageView ivMeIcon,
      @NonNull CircularProgressIndicator pbAddressAutocomplete,
      @NonNull RecyclerView rvAutocomplete, @NonNull TextInputLayout tilAddress,
      @NonNull TextView tvHeadTitle, @NonNull View vBottomCenterOffset,
      @NonNull View vEntranceHeaderSpacer, @NonNull View vHead) {
    this.rootView = rootView;
    this.bChoose = bChoose;
    this.bZoomIn = bZoomIn;
    this.bZoomOut = bZoomOut;
    this.cvMapButtons = cvMapButtons;
    this.etAddress = etAddress;
    this.fabLocationProgress = fabLocationProgress;
    this.fabMyLocation = fabMyLocation;
    this.gBottomGuide = gBottomGuide;
    this.gTopGuide = gTopGuide;
    this.glMapCenterVertical = glMapCenterVertical;
    this.ivMeIcon = ivMeIcon;
    this.pbAddressAutocomplete = pbAddressAutocomplete;
    this.rvAutocomplete = rvAutocomplete;
    this.tilAddress = tilAddress;
    this.tvHeadTitle = tvHeadTitle;
    this.vBottomCenterOffset = vBottomCenterOffset;
    this.vEntranceHeaderSpacer = vEntranceHeaderSpacer;
    this.vHead = vHead;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGetAddressBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root with no parent layout params; the caller must attach getRoot()
    // before it can show on screen.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGetAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed for layout-param resolution only, with attachToRoot false, so the inflater
    // returns the layout's own root rather than parent. That root is what bind needs. Attaching
    // happens on the next line and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_get_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGetAddressBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.bChoose;
      // Each lookup writes id before searching. If the search returns null, id already names the
      // absent view for the exception after the block.
      TextView bChoose = ViewBindings.findChildViewById(rootView, id);
      if (bChoose == null) {
        break missingId;
      }

      id = R.id.bZoomIn;
      MaterialButton bZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (bZoomIn == null) {
        break missingId;
      }

      id = R.id.bZoomOut;
      MaterialButton bZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (bZoomOut == null) {
        break missingId;
      }

      id = R.id.cvMapButtons;
      MaterialCardView cvMapButtons = ViewBindings.findChildViewById(rootView, id);
      if (cvMapButtons == null) {
        break missingId;
      }

      id = R.id.etAddress;
      TextInputEditText etAddress = ViewBindings.findChildViewById(rootView, id);
      if (etAddress == null) {
        break missingId;
      }

      id = R.id.fabLocationProgress;
      FABProgressCircle fabLocationProgress = ViewBindings.findChildViewById(rootView, id);
      if (fabLocationProgress == null) {
        break missingId;
      }

      id = R.id.fabMyLocation;
      FloatingActionButton fabMyLocation = ViewBindings.findChildViewById(rootView, id);
      if (fabMyLocation == null) {
        break missingId;
      }

      id = R.id.gBottomGuide;
      Guideline gBottomGuide = ViewBindings.findChildViewById(rootView, id);
      if (gBottomGuide == null) {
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

      id = R.id.pbAddressAutocomplete;
      // As with every lookup here, a view with this id but a different class fails at this
      // assignment with ClassCastException, not through the missing-view path.
      CircularProgressIndicator pbAddressAutocomplete = ViewBindings.findChildViewById(rootView, id);
      if (pbAddressAutocomplete == null) {
        break missingId;
      }

      id = R.id.rvAutocomplete;
      RecyclerView rvAutocomplete = ViewBindings.findChildViewById(rootView, id);
      if (rvAutocomplete == null) {
        break missingId;
      }

      id = R.id.tilAddress;
      TextInputLayout tilAddress = ViewBindings.findChildViewById(rootView, id);
      if (tilAddress == null) {
        break missingId;
      }

      id = R.id.tvHeadTitle;
      TextView tvHeadTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeadTitle == null) {
        break missingId;
      }

      id = R.id.vBottomCenterOffset;
      View vBottomCenterOffset = ViewBindings.findChildViewById(rootView, id);
      if (vBottomCenterOffset == null) {
        break missingId;
      }

      id = R.id.vEntranceHeaderSpacer;
      View vEntranceHeaderSpacer = ViewBindings.findChildViewById(rootView, id);
      if (vEntranceHeaderSpacer == null) {
        break missingId;
      }

      // vHead is the last lookup. Reaching the return below means all nineteen children were
      // present and of assignable types.
      id = R.id.vHead;
      View vHead = ViewBindings.findChildViewById(rootView, id);
      if (vHead == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. Many share a type (Guideline, View,
      // TextView, MaterialButton), so reordering them still compiles but puts views into the wrong
      // fields. The ConstraintLayout cast fails if the layout root is changed to another
      // container.
      return new FragmentGetAddressBinding((ConstraintLayout) rootView, bChoose, bZoomIn, bZoomOut,
          cvMapButtons, etAddress, fabLocationProgress, fabMyLocation, gBottomGuide, gTopGuide,
          glMapCenterVertical, ivMeIcon, pbAddressAutocomplete, rvAutocomplete, tilAddress,
          tvHeadTitle, vBottomCenterOffset, vEntranceHeaderSpacer, vHead);
    }
    // Example: if only ivMeIcon is absent, the first ten lookups succeed, the eleventh sets id to
    // R.id.ivMeIcon and breaks out, and the exception message ends with "id/ivMeIcon". Views after
    // it are never searched, so the message reports only the first gap.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the views of the fragment_order_options layout to typed final fields so callers reach them
 * without repeated id lookups. Both inflate overloads inflate the layout resource and pass its
 * root to bind. bind looks up each required child by id in a fixed order and either builds the
 * binding through the private constructor or throws, naming the first id it could not find. An
 * instance does not change once built, and getRoot hands back the layout root.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import ru.selrenia.s280356.luza.R;

public final class FragmentOrderOptionsBinding implements ViewBinding {
  /**
   * Holds the inflated layout root, reachable only through getRoot; bind casts the root view to
   * ConstraintLayout before storing it here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field below is non-null because bind calls the constructor only after each lookup
   * has returned a view.
   */
  @NonNull
  public final MaterialButton bSave;

  @NonNull
  public final MaterialCardView cvOptions;

  @NonNull
  public final TextInputEditText etComment;

  @NonNull
  public final Guideline gBottomGuide;

  @NonNull
  public final Guideline gLeftGuide;

  @NonNull
  public final Guideline gRightGuide;

  @NonNull
  public final Guideline gTopGuide;

  @NonNull
  public final MaterialRadioButton rbTimeNow;

  @NonNull
  public final MaterialRadioButton rbTimeSelected;

  @NonNull
  public final RadioGroup rgRideTime;

  @NonNull
  public final RecyclerView rvOptions;

  @NonNull
  public final ScrollView svContainer;

  @NonNull
  public final TabLayout tlDateTime;

  @NonNull
  public final TextView tvHeadTitle;

  @NonNull
  public final View vHeaderBackground;

  @NonNull
  public final ViewPager vpDateTime;

  /**
   * The constructor is private, so instances come only from bind, which has already checked every
   * argument; here the references are only stored.
   */
  private FragmentOrderOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton bSave, @NonNull MaterialCardView cvOptions,
      @NonNull TextInputEditText etComment, @NonNull Guideline gBottomGuide,
      @NonNull Guideline gLeftGuide, @NonNull Guideline gRightGuide, @NonNull Guideline gTopGuide,
      @NonNull MaterialRadioButton rbTimeNow, @NonNull MaterialRadioButton rbTimeSelected,
      @NonNull RadioGroup rgRideTime, @NonNull RecyclerView rvOptions, @NonNull ScrollView svContainer,
      @NonNull TabLayout tlDateTime, @NonNull TextView tvHeadTitle,
      @NonNull View vHeaderBackground, @NonNull ViewPager vpDateTime) {
    this.rootView = rootView;
    this.bSave = bSave;
    this.cvOptions = cvOptions;
    this.etComment = etComment;
    this.gBottomGuide = gBottomGuide;
    this.gLeftGuide = gLeftGuide;
    this.gRightGuide = gRightGuide;
    this.gTopGuide = gTopGuide;
    this.rbTimeNow = rbTimeNow;
    this.rbTimeSelected = rbTimeSelected;
    this.rgRideTime = rgRideTime;
    this.rvOptions = rvOptions;
    this.svContainer = svContainer;
    this.tlDateTime = tlDateTime;
    this.tvHeadTitle = tvHeadTitle;
    this.vHeaderBackground = vHeaderBackground;
    this.vpDateTime = vpDateTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Satisfies ViewBinding and returns the same ConstraintLayout on every call.
    return rootView;
  }

  @NonNull
  public static FragmentOrderOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is returned
    // detached for the caller to attach later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrderOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params for the
    // root from parent without adding it. The view is added by hand below because inflating with
    // attachToRoot true would return parent instead of the new root.
    View root = inflater.inflate(R.layout.fragment_order_options, parent, false);
    // attachToParent true requires a non-null parent; with null, the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view already inflated from this layout, not only one produced by inflate, so a
   * fragment can bind a view it received elsewhere.
   */
  @NonNull
  public static FragmentOrderOptionsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Example: if rbTimeNow is absent, the first seven lookups succeed, id is set to
    // R.id.rbTimeNow, and that lookup returns null. The break then skips the remaining eight
    // lookups and the constructor.
    missingId: {
      id = R.id.bSave;
      // findChildViewById returns null when no view below rootView carries the id. Its result is
      // assigned to the declared type, so a view of another class under this id fails with
      // ClassCastException rather than producing null.
      MaterialButton bSave = ViewBindings.findChildViewById(rootView, id);
      if (bSave == null) {
        break missingId;
      }

      id = R.id.cvOptions;
      MaterialCardView cvOptions = ViewBindings.findChildViewById(rootView, id);
      if (cvOptions == null) {
        break missingId;
      }

      id = R.id.etComment;
      TextInputEditText etComment = ViewBindings.findChildViewById(rootView, id);
      if (etComment == null) {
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

      id = R.id.rbTimeNow;
      MaterialRadioButton rbTimeNow = ViewBindings.findChildViewById(rootView, id);
      if (rbTimeNow == null) {
        break missingId;
      }

      id = R.id.rbTimeSelected;
      MaterialRadioButton rbTimeSelected = ViewBindings.findChildViewById(rootView, id);
      if (rbTimeSelected == null) {
        break missingId;
      }

      id = R.id.rgRideTime;
      RadioGroup rgRideTime = ViewBindings.findChildViewById(rootView, id);
      if (rgRideTime == null) {
        break missingId;
      }

      id = R.id.rvOptions;
      RecyclerView rvOptions = ViewBindings.findChildViewById(rootView, id);
      if (rvOptions == null) {
        break missingId;
      }

      id = R.id.svContainer;
      ScrollView svContainer = ViewBindings.findChildViewById(rootView, id);
      if (svContainer == null) {
        break missingId;
      }

      id = R.id.tlDateTime;
      TabLayout tlDateTime = ViewBindings.findChildViewById(rootView, id);
      if (tlDateTime == null) {
        break missingId;
      }

      id = R.id.tvHeadTitle;
      TextView tvHeadTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeadTitle == null) {
        break missingId;
      }

      id = R.id.vHeaderBackground;
      View vHeaderBackground = ViewBindings.findChildViewById(rootView, id);
      if (vHeaderBackground == null) {
        break missingId;
      }

      id = R.id.vpDateTime;
      ViewPager vpDateTime = ViewBindings.findChildViewById(rootView, id);
      if (vpDateTime == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded. The cast also requires the root itself to
      // be a ConstraintLayout and throws ClassCastException otherwise.
      return new FragmentOrderOptionsBinding((ConstraintLayout) rootView, bSave, cvOptions,
          etComment, gBottomGuide, gLeftGuide, gRightGuide, gTopGuide, rbTimeNow, rbTimeSelected,
          rgRideTime, rvOptions, svContainer, tlDateTime, tvHeadTitle, vHeaderBackground,
          vpDateTime);
    }
    // Runs only after a break. getResourceName turns the numeric id into a name of the form
    // package:id/entry, for example one ending in id/rbTimeNow, so the message points at the
    // layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as soon as bind or inflate runs rather than later when a field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

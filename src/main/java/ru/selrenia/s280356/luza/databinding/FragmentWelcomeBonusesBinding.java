/*
 * Binds the fragment_welcome_bonuses layout to typed fields for its two buttons, a barrier, an
 * image and a text view. An inflate overload builds the tree and hands its root to bind. bind
 * looks each of the five views up by id in a fixed order and throws on the first one it cannot
 * find. Only when all are present does the private constructor store them with the root, which
 * must be a ConstraintLayout.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.selrenia.s280356.luza.R;

public final class FragmentWelcomeBonusesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton bLater;

  @NonNull
  public final MaterialButton bRegister;

  @NonNull
  public final Barrier barrierInfo;

  @NonNull
  public final ImageView ivIllustration;

  @NonNull
  public final TextView tvText;

  private FragmentWelcomeBonusesBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton bLater, @NonNull MaterialButton bRegister,
      @NonNull Barrier barrierInfo, @NonNull ImageView ivIllustration, @NonNull TextView tvText) {
    this.rootView = rootView;
    this.bLater = bLater;
    this.bRegister = bRegister;
    this.barrierInfo = barrierInfo;
    this.ivIllustration = ivIllustration;
    this.tvText = tvText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWelcomeBonusesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWelcomeBonusesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned View is the layout's root and not the parent;
    // attaching is done afterwards by addView, which needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_welcome_bonuses, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWelcomeBonusesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Each step stores its id before searching, so on exit id names the missing view; if bLater
    // exists but bRegister does not, the later three are skipped and the message names bRegister.
    missingId: {
      id = R.id.bLater;
      MaterialButton bLater = ViewBindings.findChildViewById(rootView, id);
      if (bLater == null) {
        break missingId;
      }

      id = R.id.bRegister;
      MaterialButton bRegister = ViewBindings.findChildViewById(rootView, id);
      if (bRegister == null) {
        break missingId;
      }

      id = R.id.barrierInfo;
      Barrier barrierInfo = ViewBindings.findChildViewById(rootView, id);
      if (barrierInfo == null) {
        break missingId;
      }

      id = R.id.ivIllustration;
      ImageView ivIllustration = ViewBindings.findChildViewById(rootView, id);
      if (ivIllustration == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the supplied root is not a ConstraintLayout.
      return new FragmentWelcomeBonusesBinding((ConstraintLayout) rootView, bLater, bRegister,
          barrierInfo, ivIllustration, tvText);
    }
    // Converts the int id to its full resource name, so the NullPointerException message names the
    // view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the bottom dialog layout, giving direct access to three buttons and a message text under a
 * ConstraintLayout root. inflate produces the view tree and passes it to bind. bind checks the
 * four IDs in order and returns an instance holding all four views plus the root. If any view is
 * missing, it throws instead, naming the first ID it did not find.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.selrenia.s280356.luza.R;

/** A view binding for <code>fragment_bottom_dialog</code> layout file. */
public final class FragmentBottomDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton bNegative;

  @NonNull
  public final MaterialButton bNeutral;

  @NonNull
  public final MaterialButton bPositive;

  @NonNull
  public final TextView message;

  /**
   * Private, so instances come only from bind, after all four views have been found.
   */
  private FragmentBottomDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton bNegative, @NonNull MaterialButton bNeutral,
      @NonNull MaterialButton bPositive, @NonNull TextView message) {
    this.rootView = rootView;
    this.bNegative = bNegative;
    this.bNeutral = bNeutral;
    this.bPositive = bPositive;
    this.message = message;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBottomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root is created without a container's layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBottomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; a non-null parent still decides the root's layout
    // parameters.
    View root = inflater.inflate(R.layout.fragment_bottom_dialog, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; with null this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBottomDialogBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block with id still holding the missing ID for the error
    // message below.
    missingId: {
      id = R.id.bNegative;
      MaterialButton bNegative = ViewBindings.findChildViewById(rootView, id);
      if (bNegative == null) {
        break missingId;
      }

      id = R.id.bNeutral;
      MaterialButton bNeutral = ViewBindings.findChildViewById(rootView, id);
      if (bNeutral == null) {
        break missingId;
      }

      id = R.id.bPositive;
      MaterialButton bPositive = ViewBindings.findChildViewById(rootView, id);
      if (bPositive == null) {
        break missingId;
      }

      // Checked last, so it is reported only when all three buttons were found.
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a ConstraintLayout.
      return new FragmentBottomDialogBinding((ConstraintLayout) rootView, bNegative, bNeutral,
          bPositive, message);
    }
    // Example: if bNegative and bNeutral are found but bPositive is not, id is R.id.bPositive, and
    // the message names that resource in the form package:id/bPositive.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

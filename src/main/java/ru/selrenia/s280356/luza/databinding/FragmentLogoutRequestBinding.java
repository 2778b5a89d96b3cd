/*
 * Wraps the fragment_logout_request layout in a holder with a logout button and a title text.
 * inflate creates the layout, attaches it on request, and passes the root to bind. bind requires
 * both children and a ConstraintLayout root.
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

@SuppressWarnings("all")
public final class FragmentLogoutRequestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton bLogout;

  @NonNull
  public final TextView tvTitle;

  private FragmentLogoutRequestBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton bLogout, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bLogout = bLogout;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLogoutRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the caller must place getRoot() into a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLogoutRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView does so when asked, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_logout_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLogoutRequestBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.bLogout;
      MaterialButton bLogout = ViewBindings.findChildViewById(rootView, id);
      if (bLogout == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded. A root of any type other than ConstraintLayout
      // throws ClassCastException at this cast.
      return new FragmentLogoutRequestBinding((ConstraintLayout) rootView, bLogout, tvTitle);
    }
    // Example: if bLogout exists but tvTitle does not, id is R.id.tvTitle here, and the message
    // ends with "id/tvTitle".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

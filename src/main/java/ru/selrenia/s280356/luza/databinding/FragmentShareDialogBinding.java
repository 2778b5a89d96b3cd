/*
 * Binds the seven views of the fragment_share_dialog layout to typed final fields. inflate creates
 * the view tree from R.layout.fragment_share_dialog and passes it to bind. bind returns a binding
 * only if every id resolves, and otherwise throws naming the first missing id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.selrenia.s280356.luza.R;

public final class FragmentShareDialogBinding implements ViewBinding {
  /**
   * Holds the layout root, cast to ConstraintLayout by bind and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public fields are all non-null once the binding exists, since bind refuses to construct it
   * with any view missing.
   */
  @NonNull
  public final MaterialButton bShare;

  @NonNull
  public final TextInputEditText etMessage;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final TextInputLayout tilMessage;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvLink;

  @NonNull
  public final TextView tvLinkTitle;

  /**
   * Private so only bind creates instances; it stores references without checks.
   */
  private FragmentShareDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton bShare, @NonNull TextInputEditText etMessage,
      @NonNull ImageView ivImage, @NonNull TextInputLayout tilMessage,
      @NonNull TextView tvDescription, @NonNull TextView tvLink, @NonNull TextView tvLinkTitle) {
    this.rootView = rootView;
    this.bShare = bShare;
    this.etMessage = etMessage;
    this.ivImage = ivImage;
    this.tilMessage = tilMessage;
    this.tvDescription = tvDescription;
    this.tvLink = tvLink;
    this.tvLinkTitle = tvLinkTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns this layout's own root; a non-null parent only
    // contributes layout params before the optional addView below.
    View root = inflater.inflate(R.layout.fragment_share_dialog, parent, false);
    // attachToParent true needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Example: if tilMessage is absent, bShare, etMessage and ivImage are found, id becomes
    // R.id.tilMessage, and the break skips the last three lookups.
    missingId: {
      id = R.id.bShare;
      MaterialButton bShare = ViewBindings.findChildViewById(rootView, id);
      if (bShare == null) {
        break missingId;
      }

      id = R.id.etMessage;
      TextInputEditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.tilMessage;
      TextInputLayout tilMessage = ViewBindings.findChildViewById(rootView, id);
      if (tilMessage == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvLink;
      TextView tvLink = ViewBindings.findChildViewById(rootView, id);
      if (tvLink == null) {
        break missingId;
      }

      id = R.id.tvLinkTitle;
      TextView tvLinkTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLinkTitle == null) {
        break missingId;
      }

      // All seven views were found to get here; the cast throws ClassCastException unless the root
      // is a ConstraintLayout.
      return new FragmentShareDialogBinding((ConstraintLayout) rootView, bShare, etMessage, ivImage,
          tilMessage, tvDescription, tvLink, tvLinkTitle);
    }
    // id holds the failed lookup's id, which getResourceName renders as package:id/entry text for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the add-promo layout: a ConstraintLayout root plus seven children,
 * including a barrier, text input views, an image, a progress indicator and a result text. inflate
 * turns the layout resource into a view tree and delegates to bind. bind resolves each child by ID
 * in turn. A complete set yields an instance that cannot change, and any gap raises an exception
 * naming the missing ID.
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
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.selrenia.s280356.luza.R;

/** A view binding for <code>fragment_add_promo</code> layout file. */
public final class FragmentAddPromoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Barrier places itself against the edge of the views it references, drawing nothing itself;
   * it is still required by bind like any visible child.
   */
  @NonNull
  public final Barrier bInput;

  @NonNull
  public final MaterialButton bSend;

  @NonNull
  public final TextInputEditText etCode;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final LinearProgressIndicator pbPromo;

  @NonNull
  public final TextInputLayout tilCode;

  @NonNull
  public final TextView tvSuccess;

  /**
   * Private, so every instance is built in bind, after all seven lookups have returned non-null.
   */
  private FragmentAddPromoBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier bInput,
      @NonNull MaterialButton bSend, @NonNull TextInputEditText etCode, @NonNull ImageView ivImage,
      @NonNull LinearProgressIndicator pbPromo, @NonNull TextInputLayout tilCode,
      @NonNull TextView tvSuccess) {
    this.rootView = rootView;
    this.bInput = bInput;
    this.bSend = bSend;
    this.etCode = etCode;
    this.ivImage = ivImage;
    this.pbPromo = pbPromo;
    this.tilCode = tilCode;
    this.tvSuccess = tvSuccess;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddPromoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root gets no layout parameters from a container; the
    // caller attaches it later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddPromoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root here; a non-null parent only provides layout
    // parameters, and attaching is left to the branch below.
    View root = inflater.inflate(R.layout.fragment_add_promo, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent; with null the addView call would throw a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddPromoBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this block with id still holding the ID of the view that was
    // not found.
    missingId: {
      // Checks run in this order, so if both bInput and etCode are missing, only bInput is
      // reported.
      id = R.id.bInput;
      Barrier bInput = ViewBindings.findChildViewById(rootView, id);
      if (bInput == null) {
        break missingId;
      }

      id = R.id.bSend;
      MaterialButton bSend = ViewBindings.findChildViewById(rootView, id);
      if (bSend == null) {
        break missingId;
      }

      id = R.id.etCode;
      TextInputEditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.pbPromo;
      LinearProgressIndicator pbPromo = ViewBindings.findChildViewById(rootView, id);
      if (pbPromo == null) {
        break missingId;
      }

      id = R.id.tilCode;
      TextInputLayout tilCode = ViewBindings.findChildViewById(rootView, id);
      if (tilCode == null) {
        break missingId;
      }

      id = R.id.tvSuccess;
      TextView tvSuccess = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccess == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a ConstraintLayout.
      return new FragmentAddPromoBinding((ConstraintLayout) rootView, bInput, bSend, etCode, ivImage,
          pbPromo, tilCode, tvSuccess);
    }
    // Example: if the first six lookups succeed and tvSuccess is absent, id is R.id.tvSuccess
    // here, and the message names that resource in the form package:id/tvSuccess.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the options_list_item layout to typed references: a LinearLayout root holding a
 * MaterialCheckBox and a TextView. Either inflate overload builds the view tree and hands it to
 * bind, which finds both children by id and builds the holder only when both exist. Callers that
 * already have the inflated view can call bind directly.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;

import ru.selrenia.s280356.luza.R;

public final class OptionsListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCheckBox cbOption;

  @NonNull
  public final TextView tvValue;

  private OptionsListItemBinding(@NonNull LinearLayout rootView, @NonNull MaterialCheckBox cbOption,
      @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.cbOption = cbOption;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OptionsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build fitting layout params for the root;
    // attaching happens separately below, and passing attachToParent true with a null parent makes
    // parent.addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.options_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionsListItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.cbOption;
      MaterialCheckBox cbOption = ViewBindings.findChildViewById(rootView, id);
      if (cbOption == null) {
        break missingId;
      }

      id = R.id.tvValue;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      // The cast runs only after both children were found, so a root that is not a LinearLayout
      // fails here with ClassCastException rather than with the missing-view message.
      return new OptionsListItemBinding((LinearLayout) rootView, cbOption, tvValue);
    }
    // id still holds the lookup that failed: if only the text view is absent, id is R.id.tvValue
    // and the message ends in a name of the form package:id/tvValue.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

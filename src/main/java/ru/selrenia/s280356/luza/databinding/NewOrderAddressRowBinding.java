/*
 * Binds the new_order_address_row layout, rooted in a LinearLayout, to typed fields for two
 * buttons, a RaceLetterView and an address text view. inflate builds the row and passes its root
 * to bind. bind looks the four views up by id and throws naming the first missing one; otherwise
 * it stores them with the root. Each inflate call yields a separate row with its own binding,
 * since every field refers to the views of that one tree.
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

import com.google.android.material.button.MaterialButton;

import ru.selrenia.s280356.luza.R;
import ru.selrenia.s280356.luza.RaceLetterView;

public final class NewOrderAddressRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton bAddRace;

  @NonNull
  public final MaterialButton bEntrance;

  @NonNull
  public final RaceLetterView raceLetterView;

  @NonNull
  public final TextView tvAddress;

  private NewOrderAddressRowBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton bAddRace,
      @NonNull MaterialButton bEntrance, @NonNull RaceLetterView raceLetterView,
      @NonNull TextView tvAddress) {
    this.rootView = rootView;
    this.bAddRace = bAddRace;
    this.bEntrance = bEntrance;
    this.raceLetterView = raceLetterView;
    this.tvAddress = tvAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewOrderAddressRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewOrderAddressRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; a true attachToParent calls addView on parent,
    // which then must not be null.
    View root = inflater.inflate(R.layout.new_order_address_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewOrderAddressRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Lookups run bAddRace, bEntrance, raceLetterView, tvAddress; if bEntrance is absent, id holds
    // R.id.bEntrance on exit and the last two are skipped.
    missingId: {
      id = R.id.bAddRace;
      MaterialButton bAddRace = ViewBindings.findChildViewById(rootView, id);
      if (bAddRace == null) {
        break missingId;
      }

      id = R.id.bEntrance;
      MaterialButton bEntrance = ViewBindings.findChildViewById(rootView, id);
      if (bEntrance == null) {
        break missingId;
      }

      id = R.id.raceLetterView;
      RaceLetterView raceLetterView = ViewBindings.findChildViewById(rootView, id);
      if (raceLetterView == null) {
        break missingId;
      }

      id = R.id.tvAddress;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, else ClassCastException.
      return new NewOrderAddressRowBinding((LinearLayout) rootView, bAddRace, bEntrance,
          raceLetterView, tvAddress);
    }
    // The id's full resource name makes the NullPointerException message name the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

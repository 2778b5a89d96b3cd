/*
 * Wraps the orders_list_header layout, whose root is itself a TextView with no children to look
 * up. Inflate builds that view and bind only checks it for null and casts it, so a root of any
 * other type throws ClassCastException.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.selrenia.s280356.luza.R;

public final class OrdersListHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private OrdersListHeaderBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static OrdersListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrdersListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.orders_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrdersListHeaderBinding bind(@NonNull View rootView) {
    // No child lookup touches rootView here, so without this check a null would pass the cast
    // unchanged and give a binding whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new OrdersListHeaderBinding((TextView) rootView);
  }
}

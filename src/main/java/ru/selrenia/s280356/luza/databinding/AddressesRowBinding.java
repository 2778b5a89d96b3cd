/*
 * Gives typed access to an address row inflated from addresses_row. bind finds a RaceLetterView
 * icon and two text views under a LinearLayout root and returns them in one binding with final
 * fields, or throws if any is missing. The inflate overloads only build the tree and delegate to
 * bind.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.selrenia.s280356.luza.R;
import ru.selrenia.s280356.luza.RaceLetterView;

public final class AddressesRowBinding implements ViewBinding {
    /**
     * Its type is enforced by a cast in bind, so a layout with a different view under divIcon
     * fails with ClassCastException instead of binding.
     */
    public final RaceLetterView divIcon;
    private final LinearLayout rootView;
    public final TextView tvAddress;
    public final TextView tvEntrance;

    private AddressesRowBinding(LinearLayout rootView2, RaceLetterView divIcon2, TextView tvAddress2, TextView tvEntrance2) {
        this.rootView = rootView2;
        this.divIcon = divIcon2;
        this.tvAddress = tvAddress2;
        this.tvEntrance = tvEntrance2;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static AddressesRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AddressesRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so the root is the row's LinearLayout; a true attachToParent
        // with a null parent fails with NullPointerException at addView.
        View root = inflater.inflate(R.layout.addresses_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in the order divIcon, tvAddress, tvEntrance, and id tracks the current one, so
     * the thrown message names the first missing view.
     */
    public static AddressesRowBinding bind(View rootView2) {
        View view = rootView2;
        int id = R.id.divIcon;
        View view2 = ViewBindings.findChildViewById(view, R.id.divIcon);
        if (view2 != null) {
            RaceLetterView raceLetterView = (RaceLetterView) view2;
            id = R.id.tvAddress;
            View view3 = ViewBindings.findChildViewById(view, R.id.tvAddress);
            if (view3 != null) {
                TextView textView = (TextView) view3;
                id = R.id.tvEntrance;
                View view4 = ViewBindings.findChildViewById(view, R.id.tvEntrance);
                if (view4 != null) {
                    AddressesRowBinding addressesRowBinding = new AddressesRowBinding((LinearLayout) view, raceLetterView, textView, (TextView) view4);
                    return addressesRowBinding;
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}

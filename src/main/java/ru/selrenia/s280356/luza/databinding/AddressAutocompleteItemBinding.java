/*
 * Gives typed access to one address suggestion row. An inflate overload builds the
 * address_autocomplete_item layout, and bind then finds the delete button, the icon and two text
 * views under a ConstraintLayout root. bind either returns a binding with all four fields non-null
 * or throws, naming the first view it could not find.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.selrenia.s280356.luza.R;

public final class AddressAutocompleteItemBinding implements ViewBinding {
    public final MaterialButton bDelete;
    public final ImageView ivIcon;
    private final ConstraintLayout rootView;
    public final TextView tvAddress;
    public final TextView tvBoundary;

    private AddressAutocompleteItemBinding(ConstraintLayout rootView2, MaterialButton bDelete2, ImageView ivIcon2, TextView tvAddress2, TextView tvBoundary2) {
        this.rootView = rootView2;
        this.bDelete = bDelete2;
        this.ivIcon = ivIcon2;
        this.tvAddress = tvAddress2;
        this.tvBoundary = tvBoundary2;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static AddressAutocompleteItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AddressAutocompleteItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater is never told to attach, so it returns the row itself; attachment happens
        // separately and needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.address_autocomplete_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up bDelete, ivIcon, tvAddress and tvBoundary in that order. A null result skips the
     * remaining lookups and falls through to the throw, and a view of the wrong type fails its
     * cast.
     */
    public static AddressAutocompleteItemBinding bind(View rootView2) {
        View view = rootView2;
        // Reassigned before each lookup. For example, if only tvBoundary is absent, the first
        // three lookups pass, id ends on tvBoundary, and the message names it.
        int id = R.id.bDelete;
        View view2 = ViewBindings.findChildViewById(view, R.id.bDelete);
        if (view2 != null) {
            MaterialButton materialButton = (MaterialButton) view2;
            id = R.id.ivIcon;
            View view3 = ViewBindings.findChildViewById(view, R.id.ivIcon);
            if (view3 != null) {
                ImageView imageView = (ImageView) view3;
                id = R.id.tvAddress;
                View view4 = ViewBindings.findChildViewById(view, R.id.tvAddress);
                if (view4 != null) {
                    TextView textView = (TextView) view4;
                    id = R.id.tvBoundary;
                    View view5 = ViewBindings.findChildViewById(view, R.id.tvBoundary);
                    if (view5 != null) {
                        // The root is cast to ConstraintLayout only here, after all four lookups
                        // have succeeded.
                        AddressAutocompleteItemBinding addressAutocompleteItemBinding = new AddressAutocompleteItemBinding((ConstraintLayout) view, materialButton, imageView, textView, (TextView) view5);
                        return addressAutocompleteItemBinding;
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}

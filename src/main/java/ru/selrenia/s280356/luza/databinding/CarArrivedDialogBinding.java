/*
 * Gives typed access to the car_arrived_dialog layout, a FrameLayout root holding a button, two
 * image views and two text views. inflate builds the tree and passes its root to bind. bind
 * locates the five children by id, casts them and builds the binding; any missing child makes bind
 * throw instead of returning.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.selrenia.s280356.luza.R;

public final class CarArrivedDialogBinding implements ViewBinding {
    public final MaterialButton bGoingOut;
    public final ImageView ivIcon;
    public final ImageView ivIllustration;
    private final FrameLayout rootView;
    public final TextView tvInfo;
    public final TextView tvTitle;

    private CarArrivedDialogBinding(FrameLayout rootView2, MaterialButton bGoingOut2, ImageView ivIcon2, ImageView ivIllustration2, TextView tvInfo2, TextView tvTitle2) {
        this.rootView = rootView2;
        this.bGoingOut = bGoingOut2;
        this.ivIcon = ivIcon2;
        this.ivIllustration = ivIllustration2;
        this.tvInfo = tvInfo2;
        this.tvTitle = tvTitle2;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static CarArrivedDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CarArrivedDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.car_arrived_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookup order is bGoingOut, ivIcon, ivIllustration, tvInfo, tvTitle. The first null stops the
     * chain, and id then holds that view's id for the message.
     */
    public static CarArrivedDialogBinding bind(View rootView2) {
        View view = rootView2;
        int id = R.id.bGoingOut;
        View view2 = ViewBindings.findChildViewById(view, R.id.bGoingOut);
        if (view2 != null) {
            // A view under bGoingOut that is not a MaterialButton fails here with
            // ClassCastException, before the remaining views are looked up.
            MaterialButton materialButton = (MaterialButton) view2;
            id = R.id.ivIcon;
            View view3 = ViewBindings.findChildViewById(view, R.id.ivIcon);
            if (view3 != null) {
                ImageView imageView = (ImageView) view3;
                id = R.id.ivIllustration;
                View view4 = ViewBindings.findChildViewById(view, R.id.ivIllustration);
                if (view4 != null) {
                    ImageView imageView2 = (ImageView) view4;
                    id = R.id.tvInfo;
                    View view5 = ViewBindings.findChildViewById(view, R.id.tvInfo);
                    // tvInfo and tvTitle are not cast until the constructor call, so a wrong type
                    // for either shows up only after all five lookups have succeeded.
                    if (view5 != null) {
                        id = R.id.tvTitle;
                        View view6 = ViewBindings.findChildViewById(view, R.id.tvTitle);
                        if (view6 != null) {
                            CarArrivedDialogBinding carArrivedDialogBinding = new CarArrivedDialogBinding((FrameLayout) view, materialButton, imageView, imageView2, (TextView) view5, (TextView) view6);
                            return carArrivedDialogBinding;
                        }
                    }
                }
            }
        }
        // For example, if ivIllustration is missing, bGoingOut and ivIcon were found, id equals
        // ivIllustration's id, and the message ends with that view's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}

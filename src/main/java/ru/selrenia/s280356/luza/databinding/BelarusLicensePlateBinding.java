/*
 * Binds the belarus_license_plate layout. bind finds the single tvNumber text view under a
 * FrameLayout root and wraps both, throwing if the text view is absent; inflate builds the tree
 * first and then calls bind.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.selrenia.s280356.luza.R;

public final class BelarusLicensePlateBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final TextView tvNumber;

    private BelarusLicensePlateBinding(FrameLayout rootView2, TextView tvNumber2) {
        this.rootView = rootView2;
        this.tvNumber = tvNumber2;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static BelarusLicensePlateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BelarusLicensePlateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attaches by hand after inflating, so the returned root is the plate view itself and not
        // the parent.
        View root = inflater.inflate(R.layout.belarus_license_plate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * With only one required child, id never changes, so a failure always names tvNumber; a root
     * that is not a FrameLayout fails its cast.
     */
    public static BelarusLicensePlateBinding bind(View rootView2) {
        View view = rootView2;
        int id = R.id.tvNumber;
        View view2 = ViewBindings.findChildViewById(view, R.id.tvNumber);
        if (view2 != null) {
            return new BelarusLicensePlateBinding((FrameLayout) view, (TextView) view2);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}

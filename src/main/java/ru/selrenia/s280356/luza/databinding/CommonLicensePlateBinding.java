/*
 * Binds the common_license_plate layout, whose root is a LinearLayout rather than the FrameLayout
 * used by the Belarus plate layouts. The root holds one tvNumber text view, and bind returns a
 * binding only if that view is found.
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

public final class CommonLicensePlateBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView tvNumber;

    private CommonLicensePlateBinding(LinearLayout rootView2, TextView tvNumber2) {
        this.rootView = rootView2;
        this.tvNumber = tvNumber2;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static CommonLicensePlateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CommonLicensePlateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and added to parent afterwards only when asked; a true flag with a
        // null parent throws NullPointerException.
        View root = inflater.inflate(R.layout.common_license_plate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id stays fixed at tvNumber, so a null lookup always reports that view; the cast throws
     * ClassCastException for any root that is not a LinearLayout.
     */
    public static CommonLicensePlateBinding bind(View rootView2) {
        View view = rootView2;
        int id = R.id.tvNumber;
        View view2 = ViewBindings.findChildViewById(view, R.id.tvNumber);
        if (view2 != null) {
            return new CommonLicensePlateBinding((LinearLayout) view, (TextView) view2);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}

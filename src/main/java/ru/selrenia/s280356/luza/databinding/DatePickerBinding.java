/*
 * Wraps the date_picker layout, whose root is itself the DatePicker, so the binding has no child
 * fields and getRoot returns the picker directly.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.viewbinding.ViewBinding;

import ru.selrenia.s280356.luza.R;

public final class DatePickerBinding implements ViewBinding {
    private final DatePicker rootView;

    private DatePickerBinding(DatePicker rootView2) {
        this.rootView = rootView2;
    }

    @Override
    public DatePicker getRoot() {
        return this.rootView;
    }

    public static DatePickerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DatePickerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.date_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DatePickerBinding bind(View rootView2) {
        View view = rootView2;
        // No child lookups are needed, so the only check is that a root was given. A null root
        // throws NullPointerException with the message rootView, and a root that is not a
        // DatePicker fails the cast.
        if (view != null) {
            return new DatePickerBinding((DatePicker) view);
        }
        throw new NullPointerException("rootView");
    }
}

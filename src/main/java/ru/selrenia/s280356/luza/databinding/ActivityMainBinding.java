/*
 * Gives typed access to the views of the activity_main layout, so callers use fields instead of
 * repeated id lookups. An inflate overload builds the view tree and passes its root to bind. bind
 * finds each required child by id, casts it to its declared type and hands all of them to the
 * private constructor. If any child is absent, bind throws instead of returning a partial binding,
 * so every public field of a returned instance is non-null and set once.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.circularreveal.CircularRevealFrameLayout;

import org.osmdroid.views.MapView;

import ru.selrenia.s280356.luza.R;

/**
 * Implements ViewBinding so generic code can get the root of any binding through getRoot.
 */
public final class ActivityMainBinding implements ViewBinding {
    public final ImageButton bBottomSheetClose;
    public final AppCompatImageButton bMenu;
    public final FrameLayout contentFrame;
    public final CircularRevealFrameLayout flMenu;
    public final Guideline gBottomGuide;
    public final Guideline gLeftGuide;
    public final Guideline gRightGuide;
    public final Guideline gTopGuide;
    public final Group groupBottomSheet;
    public final View mainBottomSheetBackground;
    public final FrameLayout mainBottomSheetContent;
    public final View mainBottomSheetDimmer;
    /**
     * Refers to the same ConstraintLayout object as rootView, because bind passes the root, cast
     * to ConstraintLayout, for both arguments; this field has no lookup of its own.
     */
    public final ConstraintLayout mainView;
    public final MapView mvMap;
    /**
     * Holds the view passed to bind, the top of the tree, and is exposed only through getRoot.
     */
    private final ConstraintLayout rootView;
    public final TextView tvBottomSheetTitle;
    public final View vMenuBG;

    /**
     * Private, so instances come only from bind, which has already checked that every argument was
     * found; the arguments are stored as given with no further checks.
     */
    private ActivityMainBinding(ConstraintLayout rootView2, ImageButton bBottomSheetClose2, AppCompatImageButton bMenu2, FrameLayout contentFrame2, CircularRevealFrameLayout flMenu2, Guideline gBottomGuide2, Guideline gLeftGuide2, Guideline gRightGuide2, Guideline gTopGuide2, Group groupBottomSheet2, View mainBottomSheetBackground2, FrameLayout mainBottomSheetContent2, View mainBottomSheetDimmer2, ConstraintLayout mainView2, MapView mvMap2, TextView tvBottomSheetTitle2, View vMenuBG2) {
        this.rootView = rootView2;
        this.bBottomSheetClose = bBottomSheetClose2;
        this.bMenu = bMenu2;
        this.contentFrame = contentFrame2;
        this.flMenu = flMenu2;
        this.gBottomGuide = gBottomGuide2;
        this.gLeftGuide = gLeftGuide2;
        this.gRightGuide = gRightGuide2;
        this.gTopGuide = gTopGuide2;
        this.groupBottomSheet = groupBottomSheet2;
        this.mainBottomSheetBackground = mainBottomSheetBackground2;
        this.mainBottomSheetContent = mainBottomSheetContent2;
        this.mainBottomSheetDimmer = mainBottomSheetDimmer2;
        this.mainView = mainView2;
        this.mvMap = mvMap2;
        this.tvBottomSheetTitle = tvBottomSheetTitle2;
        this.vMenuBG = vMenuBG2;
    }

    /**
     * Declares ConstraintLayout rather than View as the return type, so callers can use
     * layout-specific methods without a cast.
     */
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Passes no parent and no attachment, so the returned root has no parent until the caller adds
     * it somewhere.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null because it is dereferenced to add the
     * root; when the flag is false, parent may be null.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always passes false to the inflater, so a given parent only supplies layout params and
        // the call returns the inflated layout itself rather than the parent, which bind needs as
        // its root; attachment, if asked for, is done on the next lines.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the fifteen required children in a fixed order, one nesting level per view, and each
     * lookup runs only if the previous one succeeded. A child of an unexpected type throws
     * ClassCastException at its cast.
     */
    public static ActivityMainBinding bind(View rootView2) {
        View view = rootView2;
        // id is reassigned before each lookup, so when a lookup returns null it still holds the id
        // that failed and the exception names that view.
        int id = R.id.bBottomSheetClose;
        View view2 = ViewBindings.findChildViewById(view, R.id.bBottomSheetClose);
        if (view2 != null) {
            ImageButton imageButton = (ImageButton) view2;
            id = R.id.bMenu;
            View view3 = ViewBindings.findChildViewById(view, R.id.bMenu);
            if (view3 != null) {
                AppCompatImageButton appCompatImageButton = (AppCompatImageButton) view3;
                id = R.id.content_frame;
                View view4 = ViewBindings.findChildViewById(view, R.id.content_frame);
                if (view4 != null) {
                    FrameLayout frameLayout = (FrameLayout) view4;
                    id = R.id.flMenu;
                    View view5 = ViewBindings.findChildViewById(view, R.id.flMenu);
                    if (view5 != null) {
                        CircularRevealFrameLayout circularRevealFrameLayout = (CircularRevealFrameLayout) view5;
                        id = R.id.gBottomGuide;
                        View view6 = ViewBindings.findChildViewById(view, R.id.gBottomGuide);
                        if (view6 != null) {
                            Guideline guideline = (Guideline) view6;
                            id = R.id.gLeftGuide;
                            View view7 = ViewBindings.findChildViewById(view, R.id.gLeftGuide);
                            if (view7 != null) {
                                Guideline guideline2 = (Guideline) view7;
                                id = R.id.gRightGuide;
                                View view8 = ViewBindings.findChildViewById(view, R.id.gRightGuide);
                                if (view8 != null) {
                                    Guideline guideline3 = (Guideline) view8;
                                    id = R.id.gTopGuide;
                                    View view9 = ViewBindings.findChildViewById(view, R.id.gTopGuide);
                                    if (view9 != null) {
                                        Guideline guideline4 = (Guideline) view9;
                                        id = R.id.groupBottomSheet;
                                        View view10 = ViewBindings.findChildViewById(view, R.id.groupBottomSheet);
                                        if (view10 != null) {
                                            Group group = (Group) view10;
                                            id = R.id.mainBottomSheetBackground;
                                            View view11 = ViewBindings.findChildViewById(view, R.id.mainBottomSheetBackground);
                                            if (view11 != null) {
                                                // The bottom-sheet background, the dimmer and the
                                                // menu background are kept as plain View with no
                                                // cast, so any view type in the layout is accepted
                                                // for them.
                                                View view12 = view11;
                                                id = R.id.mainBottomSheetContent;
                                                View view13 = ViewBindings.findChildViewById(view, R.id.mainBottomSheetContent);
                                                if (view13 != null) {
                                                    FrameLayout frameLayout2 = (FrameLayout) view13;
                                                    id = R.id.mainBottomSheetDimmer;
                                                    View view14 = ViewBindings.findChildViewById(view, R.id.mainBottomSheetDimmer);
                                                    if (view14 != null) {
                                                        View view15 = view14;
                                                        // The root is cast only here, after the dimmer
                                                        // lookup; a root that is not a ConstraintLayout
                                                        // throws ClassCastException even though all earlier
                                                        // lookups succeeded.
                                                        ConstraintLayout constraintLayout = (ConstraintLayout) view;
                                                        id = R.id.mvMap;
                                                        View view16 = ViewBindings.findChildViewById(view, R.id.mvMap);
                                                        if (view16 != null) {
                                                            MapView mapView = (MapView) view16;
                                                            id = R.id.tvBottomSheetTitle;
                                                            View view17 = ViewBindings.findChildViewById(view, R.id.tvBottomSheetTitle);
                                                            if (view17 != null) {
                                                                TextView textView = (TextView) view17;
                                                                id = R.id.vMenuBG;
                                                                View view18 = ViewBindings.findChildViewById(view, R.id.vMenuBG);
                                                                if (view18 != null) {
                                                                    View view19 = view18;
                                                                    // Reached only when all fifteen lookups returned
                                                                    // non-null; the root is passed twice, filling both
                                                                    // rootView and mainView.
                                                                    ActivityMainBinding activityMainBinding = new ActivityMainBinding(constraintLayout, imageButton, appCompatImageButton, frameLayout, circularRevealFrameLayout, guideline, guideline2, guideline3, guideline4, group, view12, frameLayout2, view15, constraintLayout, mapView, textView, view19);
                                                                    return activityMainBinding;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Throws NullPointerException rather than returning null. getResourceName gives the full
        // name, so a missing map view yields a message ending in a form like
        // ru.selrenia.s280356.luza:id/mvMap.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}

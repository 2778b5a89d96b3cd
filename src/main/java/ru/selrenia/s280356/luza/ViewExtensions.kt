package ru.selrenia.s280356.luza

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.google.android.material.textfield.TextInputEditText

// Show itself with animation
fun View.showAnimated() {
    // Return early so a repeated call does not restart the fade from transparent. A fade-out still
    // running loses its listener, so its end no longer hides the view.
    if(this.visibility == View.VISIBLE) {
        animation?.setAnimationListener(null)
        return
    }
    val animation = AlphaAnimation(0f, 1f).apply {
        duration = 200
        interpolator = AccelerateInterpolator()
    }
    // Become visible before animating, or the fade is never drawn.
    visibility = View.VISIBLE
    this.clearAnimation()
    setAnimation(animation)
    animation.start()
}

// Hide itself with animation
fun View.hideAnimated() {
    // An INVISIBLE view is left INVISIBLE, not turned GONE.
    if(this.visibility != View.VISIBLE)
        return
    val animation = AlphaAnimation(1f, 0f).apply {
        duration = 200
        interpolator = AccelerateInterpolator()
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) { }

            override fun onAnimationEnd(p0: Animation?) {
                // GONE only after the fade, so the view stays drawn while fading.
                visibility = View.GONE
            }

            override fun onAnimationStart(p0: Animation?) { }
        })
    }
    this.clearAnimation()
    setAnimation(animation)
    animation.start()
}

// Take the focus and show the keyboard for it
fun TextInputEditText.focus(activity: Activity?) {
    requestFocus()
    (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

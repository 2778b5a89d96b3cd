/*
 * Shows the centre of a bitmap at its natural scale, cut to the view's size. Setting image and any
 * size change both run recrop, which rebuilds the cached croppedBackground. draw then paints that
 * cached bitmap instead of cropping on every frame.
 */
package ru.selrenia.s280356.luza

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class CustomImageView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var croppedBackground: Bitmap? = null
    var image: Bitmap? = null
        set(value) {
            field = value
            // Before the first layout the size is zero, so cropping waits for onSizeChanged, which
            // calls recrop with the real size.
            if (width != 0 && height != 0) {
                recrop(width, height)
            }
            invalidate()
        }

    // Crops the centre part of the image to the given size; an image smaller than that is kept
    // whole along that side
    private fun recrop(w: Int, h: Int) {
        if (image != null) {
            with(image!!) {
                // For a 400x300 image in a 200x200 view the crop starts at (100, 50) and is
                // 200x200; in a 500x100 view it starts at (0, 100) and is 400x100.
                croppedBackground = Bitmap.createBitmap(
                    this,
                    if (width - w > 0) (width - w) / 2 else 0,
                    if (height - h > 0) (height - h) / 2 else 0,
                    minOf(w, width),
                    minOf(h, height)
                )
                invalidate()
            }
        } else
            croppedBackground = null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        recrop(w, h)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        croppedBackground?.let {
            // Drawn unscaled at the top-left corner, so an image smaller than the view leaves the
            // rest showing only what super.draw painted.
            canvas.drawBitmap(it, 0f, 0f, null)
        }
    }

}

/*
 * Map overlay that draws an expanding, fading ring at a fixed geo point. The externally set
 * progress scales the radial gradient and the circle from zero up to max_radius, while alpha falls
 * from 255 to 0 as progress goes from 0 to 1.
 */
package ru.selrenia.s280356.luza

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RadialGradient
import android.graphics.Shader

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

@Suppress("OverridingDeprecatedMember", "DEPRECATION")
class CircleMapOverlay(private val pos: GeoPoint,
                       private val max_radius: Float): Overlay() {
    private var screenPos: Point? = null
    private val stopsGradient = floatArrayOf(0.0f, 0.7f, 0.98f, 1.0f)
    private val colorsGradient = intArrayOf(0x00000000, 0x0086b543, 0xff86b543.toInt(), 0x0086b543)
    private val radialGradient = RadialGradient(0.0f, 0.0f, max_radius, colorsGradient, stopsGradient, Shader.TileMode.CLAMP)
    private val paint: Paint = Paint().apply {
        isAntiAlias = true;
        isDither = true;
        shader = radialGradient
    }
    var progress = 0f
    var animationStartTime: Long = 0

    override fun draw(pCanvas: Canvas, pProjection: Projection) {
        // Reuses screenPos as the output Point, so no new point is allocated each frame.
        screenPos = pProjection.toPixels(pos, screenPos)
        val matrix = Matrix()
        radialGradient.getLocalMatrix(matrix)
        // The gradient is centred at the origin, so it is scaled and then moved to the point;
        // progress 0.5 with max_radius 100 gives a 50-pixel circle.
        matrix.setScale(progress, progress)
        screenPos?.let {pt ->
            matrix.postTranslate(pt.x.toFloat(), pt.y.toFloat())
            radialGradient.setLocalMatrix(matrix)
            paint.alpha = ((1 - progress) * 255).toInt()
            pCanvas.drawCircle(pt.x.toFloat(), pt.y.toFloat(), max_radius * progress, paint)
            super.draw(pCanvas, pProjection)
        }
    }
}

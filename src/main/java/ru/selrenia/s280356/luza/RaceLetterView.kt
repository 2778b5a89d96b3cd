/*
 * Draws one marker in a vertical chain of markers: a line through the horizontal centre and, in
 * the middle, either a coloured circle or a rounded square holding a letter. setType decides which
 * halves of the line appear: above for MIDDLE and END, below for START and MIDDLE, none for
 * SINGLE. In COLOR mode, setType also decides how the background band is filled. setMode switches
 * between the circle and the letter, and setLetter sets the letter text. onSizeChanged builds the
 * rectangles that onDraw reads, so shapes guarded by null checks are skipped until the first size
 * pass, and every setter calls invalidate to trigger a redraw.
 */
package ru.selrenia.s280356.luza

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

class RaceLetterView: View
{
    // Written only in onSizeChanged and read in onDraw, so they stay zero until the view is first
    // measured.
    private var halfWidth: Int = 0
    private var fullWidth: Int = 0
    private var fullHeight: Int = 0
    private var halfHeight: Int = 0
    // oval and ovalStroke cover the same centred square, while ovalBg is a full-width circle
    // centred vertically.
    private var oval: RectF? = null
    private var ovalBg: RectF? = null
    private var ovalStroke: RectF? = null

    // Shared by the connecting lines and the marker outline, so both have the same colour and 4px
    // width.
    private val strokePaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.colorAccent)
        style = Paint.Style.STROKE
        strokeWidth = 4f
        isAntiAlias = true
    }

    private val startPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.colorDestinationOK)
        style = Paint.Style.FILL
    }

    private val endPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.colorDestinationError)
        style = Paint.Style.FILL
    }

    // Stroke style means a MIDDLE marker in COLOR mode is drawn as a thin ring instead of a filled
    // disc.
    private val midPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.colorAccent)
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    private val bgPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.colorDestinationMarkBg)
        style = Paint.Style.FILL
    }

    private val textPaint = Paint().apply {
        textAlign = Paint.Align.CENTER
        color = ContextCompat.getColor(context, R.color.colorDestinationMarkText)
        isAntiAlias = true
    }

    private var indicatorType: IndicatorType = IndicatorType.SINGLE
    private var indicatorMode: IndicatorMode = IndicatorMode.TEXT

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setMode(indicatorMode: IndicatorMode) {
        this.indicatorMode = indicatorMode
        invalidate()
    }

    private var letter: String = "\u0410"

    fun setLetter(letter: String) {
        this.letter = letter
        invalidate()
    }

    fun setType(indicatorType: IndicatorType) {
        this.indicatorType = indicatorType
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        halfWidth = w/2
        // The marker side is half the width whatever the height: w=100, h=160 gives r=25 and a
        // square from 25,55 to 75,105.
        val r = w/4
        fullWidth = w
        fullHeight = h
        halfHeight = h/2
        oval = RectF((halfWidth-r).toFloat(), (halfHeight-r).toFloat(), (halfWidth+r).toFloat(), (halfHeight+r).toFloat())
        ovalStroke = RectF((halfWidth-r).toFloat(), (halfHeight-r).toFloat(), (halfWidth+r).toFloat(), (halfHeight+r).toFloat())
        // Offset that centres a w-by-w circle vertically: with w=100 and h=160, hh=30 and ovalBg
        // spans 0,30 to 100,130.
        val hh = (fullHeight - fullWidth) / 2
        ovalBg = RectF(0f, hh.toFloat(), fullWidth.toFloat(), (fullHeight-hh).toFloat())
        // Scales the letter with the marker, so r=25 gives a text size of 40.
        textPaint.textSize   = r * 1.6f
    }

    override fun onDraw(canvas: Canvas)
    {
        // The background links neighbouring views: START and SINGLE fill the circle plus the lower
        // half, END fills the circle plus the upper half, and MIDDLE fills everything.
        if (indicatorMode == IndicatorMode.COLOR) {
            when (indicatorType) {
                IndicatorType.START, IndicatorType.SINGLE -> {
                    if (ovalBg != null) {
                        canvas.drawOval(ovalBg!!, bgPaint)
                        canvas.drawRect(0f, halfHeight.toFloat(), fullWidth.toFloat(), fullHeight.toFloat(), bgPaint)
                    }
                }
                IndicatorType.MIDDLE -> canvas.drawRect(0f, 0f, fullWidth.toFloat(), fullHeight.toFloat(), bgPaint)
                IndicatorType.END -> {
                    if (ovalBg != null) {
                    canvas.drawOval(ovalBg!!, bgPaint)
                    canvas.drawRect(0f, 0f, fullWidth.toFloat(), halfHeight.toFloat(), bgPaint)
                    }
                }
            }
        }

        // These two lines run to the centre only, so the marker drawn afterwards covers where they
        // meet.
        if (indicatorType != IndicatorType.START && indicatorType != IndicatorType.SINGLE) canvas.drawLine(halfWidth.toFloat(), 0f, halfWidth.toFloat(), halfHeight.toFloat(), strokePaint)
        if (indicatorType != IndicatorType.END   && indicatorType != IndicatorType.SINGLE) canvas.drawLine(halfWidth.toFloat(), halfHeight.toFloat(), halfWidth.toFloat(), fullHeight.toFloat(), strokePaint)

        if (ovalStroke != null) {
            // The outline matches the marker shape: a circle for COLOR, or a square with corner
            // radius of a quarter side for TEXT.
            if (indicatorMode == IndicatorMode.COLOR) canvas.drawOval(ovalStroke!!, strokePaint)
            else canvas.drawRoundRect(ovalStroke!!, ovalStroke!!.width()/4, ovalStroke!!.width()/4, strokePaint)
        }

        when (indicatorMode)
        {
            IndicatorMode.COLOR ->
            {
                val p: Paint = when (indicatorType)
                {
                    IndicatorType.START, IndicatorType.SINGLE -> startPaint
                    IndicatorType.MIDDLE -> midPaint
                    IndicatorType.END -> endPaint
                }
                if (oval != null)
                    canvas.drawOval(oval!!, p)
            }

            IndicatorMode.TEXT ->
            {
                if (oval != null)
                    // Filling with bgPaint hides the lines inside the square before the letter is
                    // drawn.
                    canvas.drawRoundRect(oval!!, oval!!.width()/4, oval!!.width()/4, bgPaint)

                val xPos = width / 2f
                // Moves the baseline down by half the summed ascent and descent, so the glyphs sit
                // centred vertically rather than resting on the midline.
                val yPos = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
                canvas.drawText(letter, xPos, yPos, textPaint)
            }
        }
    }

    enum class IndicatorType {SINGLE, START, MIDDLE, END }
    enum class IndicatorMode {TEXT, COLOR }
}

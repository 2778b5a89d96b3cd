package ru.selrenia.s280356.luza

import android.graphics.Color

/**
 * Blends foreground over background per channel; opacity 0.5, 0xFF0000 over 0x0000FF gives
 * rgb(127, 0, 127).
 */
fun addColorsWithTransparency(background: Long, foreground: Long, opacity: Float): Int{
    val bbln = (background % 256)
    val bbgn = (background / 256 % 256)
    val bbrn = (background / 256 / 256 % 256)

    val bfln = (foreground % 256) * opacity
    val bfgn = (foreground / 256 % 256) * opacity
    val bfrn = (foreground / 256 / 256 % 256) * opacity

    val bln = (bfln + bbln * (1 - opacity)).toInt()
    val bgn = (bfgn + bbgn * (1 - opacity)).toInt()
    val brn = (bfrn + bbrn * (1 - opacity)).toInt()

    return Color.rgb(brn, bgn, bln)
}

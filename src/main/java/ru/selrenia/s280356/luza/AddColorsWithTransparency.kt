/*
 * Blends a foreground colour over a background at the given opacity and returns the packed Android
 * colour int.
 */
package ru.selrenia.s280356.luza

import android.graphics.Color

fun addColorsWithTransparency(background: Long, foreground: Long, opacity: Float): Int{
    // Channels are read as base-256 digits of the Long, so any bits above the low 24, such as
    // alpha, are dropped.
    val backgroundBlue = (background % 256)
    val backgroundGreen = (background / 256 % 256)
    val backgroundRed = (background / 256 / 256 % 256)

    val foregroundBlue = (foreground % 256) * opacity
    val foregroundGreen = (foreground / 256 % 256) * opacity
    val foregroundRed = (foreground / 256 / 256 % 256) * opacity

    // Each channel is fg*opacity + bg*(1-opacity), truncated by toInt; for example, red 200 over
    // 100 at 0.5 gives 150.
    val blue = (foregroundBlue + backgroundBlue * (1 - opacity)).toInt()
    val green = (foregroundGreen + backgroundGreen * (1 - opacity)).toInt()
    val red = (foregroundRed + backgroundRed * (1 - opacity)).toInt()

    return Color.rgb(red, green, blue)
}

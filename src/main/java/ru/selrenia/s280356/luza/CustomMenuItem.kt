/*
 * Holds one menu entry: page number, title, priority and drawable icon.
 */
package ru.selrenia.s280356.luza

import androidx.annotation.DrawableRes

data class CustomMenuItem(
    val page: Int,
    val title: String,
    val priority: Int,
    @DrawableRes val icon: Int
)

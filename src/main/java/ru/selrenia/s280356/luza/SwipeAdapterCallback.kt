package ru.selrenia.s280356.luza

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper

/**
 * Base of the stop list's drag and swipe callback; subclasses give the flags and the actions.
 */
abstract class SwipeAdapterCallback(protected val context: Context) : ItemTouchHelper.Callback()

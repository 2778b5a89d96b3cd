/*
 * Holds a mutable rectangle as four Double edges, named by compass direction.
 */
package ru.selrenia.s280356.luza

data class RectCoordinates(var north: Double, var east: Double, var south: Double, var west: Double)

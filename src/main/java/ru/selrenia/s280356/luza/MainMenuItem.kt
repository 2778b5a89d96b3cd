/*
 * Kinds of side-menu entry; CUSTOM ones come from the current city's items.
 */
package ru.selrenia.s280356.luza

enum class MainMenuItem {
    NEW_ORDER,
    ORDERS,
    TARIFFS,
    ENTER_PROMO,
    RULES,
    ABOUT,
    SHARE,
    CUSTOM
}

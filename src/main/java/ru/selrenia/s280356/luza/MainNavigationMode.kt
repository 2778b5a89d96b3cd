package ru.selrenia.s280356.luza

// Режим навигации в зависимости от числа заказов.
enum class MainNavigationMode {
    // Нет заказов.
    NO_ORDERS,

    // Один заказ.
    SINGLE_ORDER,

    // Несколько заказов.
    MULTIPLE_ORDERS
}

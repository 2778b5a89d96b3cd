/*
 * Plain enum of six constants with no fields or methods.
 */
package ru.selrenia.s280356.luza

enum class LoginOrigins {
	MAIN_MENU, PAYMENT, ADD_CARD, ORDER_TAXI, HISTORY, WELCOME
}

/*
 * Names the three outcomes a login session can be classified into.
 */
package ru.selrenia.s280356.luza

enum class LoginSessionState {
    ERROR,
    NEW,
    EXISTING
}

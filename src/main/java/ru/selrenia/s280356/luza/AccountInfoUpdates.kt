/*
 * Single callback for delivering a UserInfo value, which may be null.
 */
package ru.selrenia.s280356.luza

interface AccountInfoUpdates {
    fun onAccountInfoUpdate(info: UserInfo?)
}

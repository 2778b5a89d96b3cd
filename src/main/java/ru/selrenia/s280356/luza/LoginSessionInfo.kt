/*
 * Bundles the outcome of one login step; only the resend timeout can change after construction.
 */
package ru.selrenia.s280356.luza

data class LoginSessionInfo(
    val state: LoginSessionState,
    val sessionId: String,
    var resend_timeout: Int,
    val captchaRequired: Boolean,
    val error_code: Int,
    val send_mode: LoginCodeMode?)

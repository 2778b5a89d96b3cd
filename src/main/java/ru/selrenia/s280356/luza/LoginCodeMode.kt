/*
 * Two-value enum; valueOf maps 1 to VOICE and every other Int to SMS.
 */
package ru.selrenia.s280356.luza

enum class LoginCodeMode(val rawValue: Int){
	SMS(0),
	VOICE(1);

	companion object {
		fun valueOf(code: Int): LoginCodeMode {
			return when (code) {
				1 -> VOICE
				else -> SMS
			}
		}
	}
}

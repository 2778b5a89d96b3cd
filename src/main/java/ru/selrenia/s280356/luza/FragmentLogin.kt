/*
 * Runs the phone-number login screen as a small state machine. changeMode shows and hides groups
 * of views for each States value, and requestInfo, called on every resume, fetches a login session
 * and picks the starting state from it. The send button passes phone, captcha and city to
 * requestLoginCode; on success it records a resend deadline and moves to SMS_SENT, where
 * sentTimerRunnable ticks each second on the main-thread handler until SMS_RESEND. Typing a
 * four-character code calls checkLoginCode, and a full reply becomes a UserInfo handed to
 * MainActivity.userAuthorized. loginSessionInfo is the shared state: the send button, the code
 * watcher and the captcha refresh do nothing while it is null.
 */
package ru.selrenia.s280356.luza

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlin.math.ceil
import ru.selrenia.s280356.luza.databinding.LoginFormBinding

/**
 * Must be hosted by MainActivity, because several places cast activity to it and that cast throws
 * under any other host.
 */
class FragmentLogin : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; binding throws outside that span, so
     * callbacks that can run later test _binding first.
     */
    private var _binding : LoginFormBinding? = null
    internal val binding : LoginFormBinding
        get() = _binding!!

    /**
     * Bound to the main looper, so the countdown ticks and the delayed captcha focus run on the UI
     * thread; onPause removes the countdown from it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Assigned in onCreate; changeMode(SMS_SENT) and onPause use it, so both rely on onCreate
     * having run first, as the fragment lifecycle ensures.
     */
    private lateinit var sentTimerRunnable: Runnable

    /**
     * Minute count last written into tvCodeSent. The text is rebuilt only when the count changes,
     * and SMS_SENT resets this to 0 so the first tick always draws.
     */
    private var lastResendMinutesLeft = 0

    /**
     * Null until requestInfo stores a session; set back to null after errors that end the session,
     * or when a reply sets newSession.
     */
    internal var loginSessionInfo : LoginSessionInfo? = null

    /**
     * In MainActivity's corrected seconds; a value of 0 or less makes the runnable stop without
     * posting another tick.
     */
    internal var resendDeadline : Long = 0
    /**
     * Chooses between the SMS and voice wording in both the countdown text and the resend text.
     */
    internal var lastRequestType : LoginCodeMode = LoginCodeMode.SMS

    /**
     * Read from the manifest meta-data key phone_prefix. It prefills an empty phone field, and
     * requestInfo treats a field holding only this prefix as no phone.
     */
    private var phonePrefix : String = ""

    /**
     * NEW shows phone entry only, SMS_SENT shows the countdown and code field, SMS_RESEND shows
     * phone entry and code field together; the rest show loading or an error screen.
     */
    enum class States {REQUESTING_INFO, NO_INFO, FATAL_ERROR, NEW, SMS_SENT, SMS_RESEND}

    private var currentMode : States = States.REQUESTING_INFO

    /**
     * code matches the integer err values given to the request callbacks and the session's
     * error_code.
     */
    enum class LoginErrors(val code: Int) {
        ERROR_DATABASE(1),
        ERROR_SESSION_EXPIRED(2),
        ERROR_BAD_PHONE(3),
        ERROR_BAD_CAPTCHA(4),
        ERROR_RESEND_TOO_EARLY(5),
        ERROR_TOO_MANY_CODE_REQUESTS_MONTH(6),
        ERROR_TOO_MANY_CODE_REQUESTS_DAY(7),
        ERROR_TOO_MANY_CODE_REQUESTS_HOUR(8),
        ERROR_TAXI_SERVER_CONNECTION(9),
        ERROR_TAXI_SERVER_AUTH(10),
        ERROR_SEND_SMS(11),
        ERROR_WRONG_CODE(12),
        ERROR_TOO_MANY_WRONG_CODES(13);

        /**
         * Database and both taxi-server errors share the common text, so the user sees the same
         * message for all three.
         */
        fun toString(context: Context) : String {
            return when(this) {
                ERROR_DATABASE -> context.getString(R.string.login_error_common)
                ERROR_SESSION_EXPIRED -> context.getString(R.string.login_error_session_expired)
                ERROR_BAD_PHONE -> context.getString(R.string.login_error_bad_phone)
                ERROR_BAD_CAPTCHA -> context.getString(R.string.login_error_bad_captcha)
                ERROR_RESEND_TOO_EARLY -> context.getString(R.string.login_error_resend_too_early)
                ERROR_TOO_MANY_CODE_REQUESTS_MONTH -> context.getString(R.string.login_error_too_many_code_requests_month)
                ERROR_TOO_MANY_CODE_REQUESTS_DAY -> context.getString(R.string.login_error_too_many_code_requests_day)
                ERROR_TOO_MANY_CODE_REQUESTS_HOUR -> context.getString(R.string.login_error_too_many_code_requests_hour)
                ERROR_TAXI_SERVER_CONNECTION -> context.getString(R.string.login_error_common)
                ERROR_TAXI_SERVER_AUTH -> context.getString(R.string.login_error_common)
                ERROR_SEND_SMS -> context.getString(R.string.login_error_send_sms)
                ERROR_WRONG_CODE -> context.getString(R.string.login_error_wrong_code)
                ERROR_TOO_MANY_WRONG_CODES -> context.getString(R.string.login_error_too_many_wrong_codes)
            }
        }

        companion object {
            /**
             * Any number not listed falls back to ERROR_DATABASE, e.g. fromInt(99) shows the
             * common error text; 0 is not a member either, so callers check err == 0 before
             * mapping.
             */
            fun fromInt(code: Int) = values().find { it.code == code } ?: ERROR_DATABASE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each tick reads corrected time, redraws the message only when the minute count changes,
        // and reposts itself one second later until the count reaches zero.
        sentTimerRunnable = Runnable {
            val now = (activity as MainActivity).getTimeWithCorrectionSeconds()

            if (resendDeadline > 0L) {
                // resendDeadline is when a resend becomes allowed, not the send time. For example,
                // 90 s left gives ceil(1.5) = 2 and 30 s left gives 1. Exactly 0 gives 0 and
                // switches to resend mode.
                val minLeft = ceil((resendDeadline - now) / 60f).toInt()

                if (minLeft == 0) {
                    changeMode(States.SMS_RESEND)
                } else {
                    if (minLeft != lastResendMinutesLeft) {
                        lastResendMinutesLeft = minLeft
                        val str = when (lastRequestType) {
                            LoginCodeMode.SMS -> {
                                // The message shows the number currently in the phone field plus
                                // the minutes left.
                                getString(R.string.login_form_sent_message_sms, binding.etPhone.text.toString(), minLeft)
                            }
                            LoginCodeMode.VOICE -> {
                                getString(R.string.login_form_sent_message_voice, binding.etPhone.text.toString(), minLeft)
                            }
                        }
                        binding.tvCodeSent.text = str
                    }

                    // Removing before posting keeps at most one tick queued, even when
                    // changeMode(SMS_SENT) calls run() while a tick is already pending.
                    handler.removeCallbacks(sentTimerRunnable)
                    handler.postDelayed(sentTimerRunnable, 1000L)
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {

        // After onDestroyView has cleared the binding, a new view is inflated and every listener
        // below is attached to it afresh.
        if (_binding == null) {
            _binding = LoginFormBinding.inflate(inflater, container, false)
        }
        val act = activity as MainActivity

        binding.bSendPhone.setOnClickListener {
            // Nothing is sent until requestInfo has stored a session.
            if (loginSessionInfo == null) {
                return@setOnClickListener
            }

            // Old field and banner errors are cleared first so only this request's result is
            // shown.
            binding.tilPhone.error = null
            binding.tilCaptcha.error = null
            binding.tilSMSCode.error = null
            binding.tvCodeRequestError.visibility = GONE
            // Requires act.taxiInfo to be set. The reply carries an error number, flags for a new
            // session or captcha, the resend timeout in seconds and the delivery mode used.
            requestLoginCode(loginSessionInfo!!.sessionId, binding.etPhone.text.toString(), binding.etCaptcha.text.toString(), act.taxiInfo!!.currentCity) { err: Int, newSession: Boolean, newCaptcha: Boolean, resendTimeout: Int, codeMode: LoginCodeMode? ->
                if (!isVisible) {
                    return@requestLoginCode
                }

                if (err == 0) {
                    // Example: corrected time 1000 and resendTimeout 120 give a deadline of 1120,
                    // shown as two minutes.
                    resendDeadline = act.getTimeWithCorrectionSeconds() + resendTimeout
                    if (codeMode != null) {
                        lastRequestType = codeMode
                    }
                    loginSessionInfo?.resend_timeout = resendTimeout
                    changeMode(States.SMS_SENT)

                    // The phone is stored only after a successful request, so the next
                    // onCreateView prefills the last number that got a code.
                    val e = act.sPref.edit()
                    e.putString(LOGIN_LAST_PHONE, binding.etPhone.text.toString())
                    e.apply()
                } else {
                    val errCode = LoginErrors.fromInt(err)
                    // These errors show under the button and leave the form usable for another
                    // try.
                    when (errCode) {
                        LoginErrors.ERROR_DATABASE,
                        LoginErrors.ERROR_TAXI_SERVER_CONNECTION,
                        LoginErrors.ERROR_TAXI_SERVER_AUTH,
                        LoginErrors.ERROR_WRONG_CODE,
                        LoginErrors.ERROR_TOO_MANY_WRONG_CODES,
                        LoginErrors.ERROR_RESEND_TOO_EARLY,
                        LoginErrors.ERROR_SEND_SMS -> {
                            binding.tvCodeRequestError.text = errCode.toString(requireContext())
                            binding.tvCodeRequestError.visibility = VISIBLE
                        }
                        // Session and quota errors end the flow on the error screen; its retry
                        // button calls requestInfo. changeMode runs first so the message set next
                        // is not hidden.
                        LoginErrors.ERROR_SESSION_EXPIRED,
                        LoginErrors.ERROR_TOO_MANY_CODE_REQUESTS_MONTH,
                        LoginErrors.ERROR_TOO_MANY_CODE_REQUESTS_DAY,
                        LoginErrors.ERROR_TOO_MANY_CODE_REQUESTS_HOUR -> {
                            changeMode(States.FATAL_ERROR)
                            binding.tvSessionStartError.text = errCode.toString(requireContext())
                        }
                        // A bad phone or captcha is marked on its own field, and focus moves there
                        // for correction.
                        LoginErrors.ERROR_BAD_PHONE -> {
                            binding.tilPhone.error = errCode.toString(requireContext())
                            binding.etPhone.focus(activity)
                        }
                        LoginErrors.ERROR_BAD_CAPTCHA -> {
                            binding.tilCaptcha.error = errCode.toString(requireContext())
                            binding.etCaptcha.focus(activity)
                        }
                    }
                }
                // Both flags apply after success or failure alike: a fresh captcha is loaded with
                // focus, and a dropped session makes further taps do nothing until requestInfo
                // fetches another.
                if (newCaptcha) {
                    updateCaptcha(true)
                }
                if (newSession) {
                    loginSessionInfo = null
                }
            }
        }

            // The last phone that received a code wins; otherwise the manifest prefix is used.
            val lastPhone = act.sPref.getString(LOGIN_LAST_PHONE, null) ?: ""

            try {
                // If package info is not found, the exception is swallowed and phonePrefix stays
                // empty.
                val ai = act.packageManager.getApplicationInfo(act.packageName, PackageManager.GET_META_DATA)
                val prefix = ai.metaData["phone_prefix"] as String?
                phonePrefix = prefix!!
            } catch (_: PackageManager.NameNotFoundException) {}

            if (lastPhone.isNotEmpty()) {
                binding.etPhone.setText(lastPhone)
            } else {
                binding.etPhone.setText(
                    phonePrefix
                )
            }

            // Moves the cursor to the end of the prefilled number.
            binding.etPhone.setSelection(binding.etPhone.text!!.length)

        binding.bRetry.setOnClickListener {
            requestInfo()
        }
        // Tapping the captcha image fetches a new one.
        binding.ivCaptcha.setOnClickListener {
            updateCaptcha(true)
        }
        binding.etSMSCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Each guard returns quietly, so typing before the session, city info or currency
                // is loaded does nothing.
                val curSession = loginSessionInfo ?: return
                val code = binding.etSMSCode.text?.toString() ?: return
                val thisTaxiInfo = act.taxiInfo ?: return
                val thisCityId = thisTaxiInfo.currentCity
                val currency = thisTaxiInfo.currentCityInfo?.currency ?: return
                // A missing referrer is sent as an empty string.
                val referrer = act.sPref.getString(REFERRER, "") ?: ""

                binding.tvCodeRequestError.visibility = GONE
                binding.tilSMSCode.error = null

                // Only exactly four characters trigger a check; a fifth character does not send
                // again.
                if (code.length == 4) {
                    checkLoginCode(
                        curSession.sessionId,
                        act.getDevID(),
                        code,
                        thisCityId,
                        referrer
                    ) { err, _, _, phone, authKey, addedBonuses, bonuses, refLink ->
                        if (err == 0) {
                            // Authorization happens only when every returned field is present; a
                            // zero error with a missing field leaves the form unchanged.
                            if (phone != null && authKey != null && addedBonuses != null && bonuses != null && refLink != null) {
                                // Phone, bonuses, key and referral link come from the reply,
                                // device id and currency from the activity; the second argument is
                                // 0f and the lists start empty.
                                val userInfo = UserInfo(
                                    phone,
                                    0f,
                                    bonuses,
                                    authKey,
                                    act.getDevID(),
                                    ArrayList(),
                                    ArrayList(),
                                    refLink,
                                    currency,
                                    ArrayList()
                                )
                                act.userAuthorized(userInfo)
                            }
                        } else if (_binding != null) { // an error shows only while the form is there
                            val errCode = LoginErrors.fromInt(err)
                            when (errCode) {
                                LoginErrors.ERROR_DATABASE,
                                LoginErrors.ERROR_TAXI_SERVER_CONNECTION,
                                LoginErrors.ERROR_TAXI_SERVER_AUTH -> {
                                    binding.tvCodeRequestError.text = errCode.toString(requireContext())
                                    binding.tvCodeRequestError.visibility = VISIBLE
                                }
                                // Both end the session, so it is dropped and further typing is
                                // ignored until the retry button starts a new one.
                                LoginErrors.ERROR_SESSION_EXPIRED,
                                LoginErrors.ERROR_TOO_MANY_WRONG_CODES -> {
                                    changeMode(States.FATAL_ERROR)
                                    binding.tvSessionStartError.text = errCode.toString(requireContext())
                                    loginSessionInfo = null
                                }
                                // A wrong code is marked on the code field; other error numbers
                                // are ignored here.
                                LoginErrors.ERROR_WRONG_CODE -> {
                                    binding.tilSMSCode.error = errCode.toString(requireContext())
                                }
                                else -> {}
                            }
                        }
                    }
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        return binding.root
    }

    override fun onPause() {
        super.onPause()

        // Stops the countdown while paused; onResume rebuilds it through requestInfo.
        handler.removeCallbacks(sentTimerRunnable)
    }

    override fun onResume() {
        super.onResume()

        // Every resume refetches the session, so the state, including a running countdown, is
        // rebuilt from the server's answer.
        requestInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clearing the binding makes pending callbacks that test _binding skip their UI work.
        _binding = null
    }

    private fun requestInfo() {
        changeMode(States.REQUESTING_INFO)
        // When the field equals phonePrefix an empty string is sent, so a prefilled prefix alone
        // never counts as a phone.
        val phoneStr = if (binding.etPhone.text.toString() != phonePrefix) binding.etPhone.text.toString() else ""
        getLoginSession(phoneStr){
            // The form is gone once the screen has been left; onResume asks again.
            if (_binding == null) return@getLoginSession
            // A null reply means no session could be started, shown with the generic start-session
            // message.
            if (it == null) {
                changeMode(States.NO_INFO)
            } else {
                if (it.state == LoginSessionState.ERROR) {
                    changeMode(States.FATAL_ERROR)
                    binding.tvSessionStartError.text = LoginErrors.fromInt(it.error_code).toString(requireContext())
                } else {
                    loginSessionInfo = it

                    // NEW when the server says NEW, when an existing session has resend_timeout
                    // -1, or when no phone was sent; otherwise the timeout picks countdown or
                    // resend.
                    if (it.state == LoginSessionState.NEW ||
                        (((it.state == LoginSessionState.EXISTING) && (it.resend_timeout == -1)) ||
                                (phoneStr.isEmpty()))
                    ) {
                        changeMode(States.NEW)
                    } else {
                        // Example: a timeout of 45 gives a deadline of now + 45 and shows one
                        // minute; zero or a negative value goes straight to resend.
                        if (it.resend_timeout > 0) {
                            val now = (activity as MainActivity).getTimeWithCorrectionSeconds()
                            resendDeadline = now + it.resend_timeout
                            if (it.send_mode != null) {
                                lastRequestType = it.send_mode
                            }
                            changeMode(States.SMS_SENT)
                        } else {
                            changeMode(States.SMS_RESEND)
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a session; a null image or a destroyed view leaves the form untouched.
     */
    internal fun updateCaptcha(focus: Boolean) {
        loginSessionInfo?.let {
            getLoginCaptcha(it.sessionId) { bmp ->
                if (bmp != null && _binding != null) {
                    binding.ivCaptcha.setImageBitmap(bmp)
                    // The old answer is cleared because it belonged to the previous image.
                    binding.etCaptcha.setText("")
                    if (focus && !binding.etCaptcha.hasFocus()) {
                        // Focus waits 500 ms and reads _binding again at that moment, so a view
                        // destroyed meanwhile is skipped.
                        handler.postDelayed({ _binding?.etCaptcha?.focus(activity) }, 500L)
                    }
                }
            }
        }
    }

    /**
     * Every branch sets the same seven visibilities, so the result does not depend on the previous
     * state. Clearing etSMSCode fires the code watcher with an empty string, which, when its
     * guards pass, also clears the code field error.
     */
    internal fun changeMode(mode: States) {
        currentMode = mode
        binding.etSMSCode.setText("")
        when (mode) {
            States.REQUESTING_INFO -> {
                binding.gLoading.visibility = VISIBLE
                binding.gInitError.visibility = GONE
                binding.gPhoneNumberGroup.visibility = GONE
                binding.gCaptchaGroup.visibility = GONE
                binding.tvCodeRequestError.visibility = GONE
                binding.tvCodeSent.visibility = GONE
                binding.tilSMSCode.visibility = GONE
            }
            States.NO_INFO -> {
                binding.gLoading.visibility = GONE
                binding.gInitError.visibility = VISIBLE
                // NO_INFO sets its own message; FATAL_ERROR below leaves tvSessionStartError to
                // the caller, which fills it right after this call.
                binding.tvSessionStartError.setText(R.string.login_form_error_start_session)
                binding.gPhoneNumberGroup.visibility = GONE
                binding.gCaptchaGroup.visibility = GONE
                binding.tvCodeRequestError.visibility = GONE
                binding.tvCodeSent.visibility = GONE
                binding.tilSMSCode.visibility = GONE
            }
            States.FATAL_ERROR -> {
                binding.gLoading.visibility = GONE
                binding.gInitError.visibility = VISIBLE
                binding.gPhoneNumberGroup.visibility = GONE
                binding.gCaptchaGroup.visibility = GONE
                binding.tvCodeRequestError.visibility = GONE
                binding.tvCodeSent.visibility = GONE
                binding.tilSMSCode.visibility = GONE
            }
            States.NEW -> {
                binding.gLoading.visibility = GONE
                binding.gInitError.visibility = GONE
                binding.gPhoneNumberGroup.visibility = VISIBLE
                // With captcha required, the title changes and a new captcha loads and takes
                // focus; otherwise the phone field takes focus.
                if (loginSessionInfo?.captchaRequired == true) {
                    binding.gCaptchaGroup.visibility = VISIBLE
                    binding.tvPhoneTitle.text = getString(R.string.login_form_main_title_with_captcha)
                    updateCaptcha(true)
                } else {
                    binding.gCaptchaGroup.visibility = GONE
                    binding.tvPhoneTitle.text = getString(R.string.login_form_main_title)
                    binding.etPhone.focus(activity)
                }
                binding.tilPhone.isEnabled = true
                binding.bSendPhone.isEnabled = true
                binding.tvCodeRequestError.visibility = GONE
                binding.tvCodeSent.visibility = GONE
                binding.tilSMSCode.visibility = GONE
            }
            States.SMS_SENT -> {
                binding.gLoading.visibility = GONE
                binding.gInitError.visibility = GONE
                binding.gPhoneNumberGroup.visibility = GONE
                binding.gCaptchaGroup.visibility = GONE
                binding.tvCodeRequestError.visibility = GONE
                binding.tvCodeSent.visibility = VISIBLE
                binding.tilSMSCode.visibility = VISIBLE
                // A new code starts the countdown text afresh. Calling run() draws it at once and
                // starts the one-second ticks.
                lastResendMinutesLeft = 0
                // Reposting is safe here because the runnable removes any queued tick before
                // posting its next one.
                sentTimerRunnable.run()
                binding.etSMSCode.focus(activity)
            }
            // Shows phone entry and the code field together so the user can request another code
            // or still type the last one. The countdown has already stopped at zero, so no tick
            // overwrites the resend text.
            States.SMS_RESEND -> {
                binding.gLoading.visibility = GONE
                binding.gInitError.visibility = GONE
                binding.gPhoneNumberGroup.visibility = VISIBLE
                binding.tvCodeRequestError.visibility = GONE
                if (loginSessionInfo?.captchaRequired == true) {
                    binding.gCaptchaGroup.visibility = VISIBLE
                    // The captcha refresh passes false because focus goes to the code field below.
                    updateCaptcha(false)
                } else {
                    binding.gCaptchaGroup.visibility = GONE
                }
                binding.tvCodeSent.text = when (lastRequestType) {
                    LoginCodeMode.SMS -> getString(R.string.login_form_resend_message_sms)
                    LoginCodeMode.VOICE -> getString(R.string.login_form_resend_message_voice)
                }
                binding.tvCodeSent.visibility = VISIBLE
                binding.tilSMSCode.visibility = VISIBLE
                binding.etSMSCode.focus(activity)
            }
        }
    }
}

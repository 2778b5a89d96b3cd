/*
 * Wraps the taxi service's HTTP endpoints as asynchronous Kotlin functions. Each function builds a
 * list of key/value parameters, puts the shared host in front of an endpoint path, and starts an
 * HttpRequest. The request's Callbacks object turns the reply into app models (cities, addresses,
 * orders, prices, receipts) and hands them to the caller's lambda. Only the callback that matches
 * the chosen RequestType carries logic; the other callbacks are empty. Network failures come
 * through onError, and each function maps them, and usually its own parse failures, to nulls,
 * empty lists or a nonzero code. The phone and key returned by checkLoginCode have the same shape
 * as the phone and auth_key parameters that most later calls send as login and key.
 */
package ru.selrenia.s280356.luza

import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import androidx.core.text.HtmlCompat
import java.util.Calendar
import java.util.EnumSet
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.osmdroid.util.GeoPoint

/**
 * Sentinel page number for getOrders. Passing it sends active=1 instead of complete=1 plus a page
 * number, and the same value comes back as the callback's page argument, so the caller can tell
 * the active-orders reply from a history page.
 */
internal const val ACTIVE_ORDERS_ONLY = -1

/**
 * Tile base that checkOurTileServer probes by appending the path of the single zoom-0 tile.
 */
internal const val ourTileServer = "http://tiles.osm-tiles.example/1/osm-map/"
/**
 * Reports whether the tile server answers with an image. A CheckImage request only reaches
 * onCheck, which passes its flag straight through, or onError, which always reports false, so the
 * callback gets exactly one Boolean per probe.
 */
internal fun checkOurTileServer(callback: (Boolean) -> Unit) {
    HttpRequest(ourTileServer + "0/0/0.png", "GET", null, HttpRequest.RequestType.CheckImage, object : HttpRequest.Callbacks {
        override fun onError(message: String) {
            callback.invoke(false)
        }
        override fun onCheck(available: Boolean) {
            callback.invoke(available)
        }
        override fun onImage(image: Bitmap) {
        }
        override fun onJSONResult(result: JSONObject) {
        }
        override fun onStringResult(result: String) {
        }
    }).start()
}
/**
 * Every request URL below is formed as host plus an /ajax/ path at the moment a function is
 * called, so host must be assigned before the first request; changing it later only affects
 * requests built after the change.
 */
internal var host: String = ""
internal var online = false

/**
 * Loads the start-up configuration: program title, share message, driver-fail reasons and every
 * city with its payment, pricing, map and menu settings. The callback gets either a full TaxiInfo
 * plus a clock offset, or (null, null) on a network error or on any JSONException or
 * NumberFormatException during parsing, so one bad city invalidates the whole reply.
 */
internal fun getTaxiInfo(lang: String, callback: (taxiInfo: TaxiInfo?, timeOffset: Long?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(2)
    params.add(HttpRequest.KeyValuePair("app", "1"))
    params.add(HttpRequest.KeyValuePair("lang", lang))
    HttpRequest("$host/ajax/get_cities.php", "GET", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}

        override fun onError(message: String) {
            Log.d("", "get_cities error: $message")
            callback(null, null)
        }

        override fun onImage(image: Bitmap) {}

        override fun onJSONResult(result: JSONObject) {
            try {
                // The offset stays 0 when the server sends no current_time, so callers can always
                // add it to the local clock.
                var timeOffset = 0L
                if (result.has("current_time")) {
                    val currentTime = result.getLong("current_time")
                    // current_time is in seconds and the local clock in milliseconds, hence the
                    // factor 1000; a server time of 1000 s read at a local 999500 ms gives an
                    // offset of +500 ms, meaning the server is ahead.
                    timeOffset = currentTime * 1000 - System.currentTimeMillis()
                }
                val cities = ArrayList<CityInfo>()
                // The indexer access throws JSONException when prog_title is missing, which ends
                // in callback(null, null); share_msg is optional instead and defaults to an empty
                // string.
                val programTitle = result["prog_title"].toString()
                val shareMessage = if (result.has("share_msg")) result.getString("share_msg") else ""
                // driver_fails is required. An entry that lacks either of the two keys is skipped
                // silently rather than failing the reply.
                val driverFailsJsonArray = result.getJSONArray("driver_fails")
                var driverFails = ArrayList<DriverFailReason>()
                for (i in 0 until driverFailsJsonArray.length()) {
                    val driverFailJson: JSONObject = driverFailsJsonArray.getJSONObject(i)
                    if (driverFailJson.has("") && driverFailJson.has("title")) {
                        driverFails.add(DriverFailReason(driverFailJson.getInt(""), driverFailJson.getString("title")))
                    }
                }
                // Re-parsing the value's text means cities must be a JSON array; a missing key or
                // any other type throws JSONException and the whole call fails.
                val citiesJsonArray = JSONArray(result["cities"].toString())
                for (i in 0 until citiesJsonArray.length()) {
                    val cityJson = citiesJsonArray.getJSONObject(i)
                    val paymentTypesJsonArray = cityJson.getJSONArray("paymentTypes")
                    // Payment strings other than CASH, CARD and ACCOUNT are ignored, so an unknown
                    // type cannot fail the city, and an empty array leaves the set empty.
                    val paymentTypes = EnumSet.noneOf(PaymentType::class.java)
                    for (j in 0 until paymentTypesJsonArray.length()) {
                        val paymentTypeString = paymentTypesJsonArray.getString(j)
                        when (paymentTypeString) {
                            "CASH" -> paymentTypes.add(PaymentType.CASH)
                            "CARD" -> paymentTypes.add(PaymentType.CARD)
                            "ACCOUNT" -> paymentTypes.add(PaymentType.ACCOUNT)
                        }
                    }
                    // Three outcomes: key absent gives RUR, a known enum name gives that value,
                    // and any name that Currency.valueOf rejects gives UNKNOWN instead of failing
                    // the reply.
                    var currency: Currency = Currency.RUR
                    if (cityJson.has("currency")) {
                        try {
                            currency = Currency.valueOf(cityJson.getString("currency"))
                        } catch (e: Exception) {
                            currency = Currency.UNKNOWN
                        }
                    }
                    // default_city is optional, and a read failure falls back to the same value as
                    // an absent key.
                    var defaultCity = ""
                    if (cityJson.has("default_city")) {
                        try {
                            defaultCity = cityJson.getString("default_city")
                        } catch (e: Exception) {
                            defaultCity = "";
                        }
                    }

                    var welcomeBonuses = 0f
                    if (cityJson.has("welcome_bonuses")) {
                        welcomeBonuses = cityJson.getString("welcome_bonuses").toFloat()
                    }

                    var partnerBonuses = 0f
                    if (cityJson.has("partner_bonuses")) {
                        partnerBonuses = cityJson.getString("partner_bonuses").toFloat()
                    }

                    var allowArbitraryAddress = false
                    if (cityJson.has("allow_arbitrary_addresses")) {
                        // Only the exact string "1" enables arbitrary addresses; "true" or "0"
                        // both leave it off.
                        allowArbitraryAddress = cityJson.getString("allow_arbitrary_addresses") == "1"
                    }

                    var maxDeltaPrice = 0f
                    if (cityJson.has("max_delta_price")) {
                        maxDeltaPrice = cityJson.getString("max_delta_price").toFloat()
                    }
                    var minDeltaPrice = 0f
                    if (cityJson.has("min_delta_price")) {
                        minDeltaPrice = cityJson.getString("min_delta_price").toFloat()
                    }
                    var maxDeltaPercent = 0f
                    if (cityJson.has("max_delta_percent")) {
                        maxDeltaPercent = cityJson.getString("max_delta_percent").toFloat()
                    }
                    var minDeltaPercent = 0f
                    if (cityJson.has("min_delta_percent")) {
                        minDeltaPercent = cityJson.getString("min_delta_percent").toFloat()
                    }
                    var deltaIncrement = 0f
                    if (cityJson.has("delta_increment")) {
                        deltaIncrement = cityJson.getString("delta_increment").toFloat()
                    }

                    var defaultLongitude = 0.0
                    if (cityJson.has("default_lon")) {
                        defaultLongitude = cityJson.getString("default_lon").toDouble()
                    }
                    var defaultLatitude = 0.0
                    if (cityJson.has("default_lat")) {
                        defaultLatitude = cityJson.getString("default_lat").toDouble()
                    }
                    // Zoom defaults to 16, while longitude and latitude default to 0.0 when the
                    // city sends no map centre.
                    var defaultZoom = 16
                    if (cityJson.has("default_zoom")) {
                        defaultZoom = cityJson.getString("default_zoom").toInt()
                    }


                    // car_options is required for every city and must be an array. title,
                    // price_fix and price_percent are mandatory per option, while short_title,
                    // is_payment and payment_icon are optional.
                    val carOptionsJsonArray = JSONArray(cityJson["car_options"].toString())
                    val carOptions = ArrayList<CarOption>()
                    for (j in 0 until carOptionsJsonArray.length()) {
                        val carOptionJson = carOptionsJsonArray.getJSONObject(j)
                        // An option counts as a payment option only when is_payment is present and
                        // equals "1".
                        val isPayment = carOptionJson.has("is_payment") && carOptionJson.getString("is_payment") == "1"
                        val shortTitle = if (carOptionJson.has("short_title")) carOptionJson.getString("short_title") else ""
                        // payment_icon arrives as numeric text and is converted through
                        // PaymentIcon.fromInt; options without it default to the CASH icon.
                        val paymentIcon = if (carOptionJson.has("payment_icon")) {
                            PaymentIcon.fromInt(carOptionJson.getString("payment_icon").toInt())
                        } else {
                            PaymentIcon.CASH
                        }
                        val carOption = CarOption(carOptionJson.getString("").toLong(), carOptionJson.getString("title"),
                                shortTitle, carOptionJson.getString("price_fix").toFloat(),
                                carOptionJson.getString("price_percent").toFloat(), isPayment, paymentIcon)
                        carOptions.add(carOption)
                    }

                    // The menu is optional; a city without it gets an empty list, not null.
                    val menuItems = ArrayList<CustomMenuItem>()
                    if (cityJson.has("menu")) {
                        val menuItemsJsonArray = JSONArray(cityJson["menu"].toString())
                        for (j in 0 until menuItemsJsonArray.length()) {
                            val menuItemJson = menuItemsJsonArray.getJSONObject(j)
                            // optInt returns 0 for a missing or non-numeric page_id, and those
                            // items are dropped, so every kept item has a nonzero page id.
                            val pageId = menuItemJson.optInt("page_id")
                            if (pageId == 0)
                                continue
                            val title = menuItemJson.optString("title")
                            // The priority is read from the key spelled prioritet and defaults to
                            // 0 when absent.
                            val priority = menuItemJson.optInt("prioritet")
                            val iconString = menuItemJson.optString("icon")

                            // Only the exact icon name IC_MENU_DRIVER maps to the driver drawable;
                            // any other or missing name gets the default menu icon.
                            val icon = if (iconString == "IC_MENU_DRIVER") {
                                R.drawable.ic_menu_driver
                            }
                            else {
                                R.drawable.ic_menu_default
                            }

                            menuItems.add(CustomMenuItem(pageId, title, priority, icon))
                        }
                        // Items are ordered by ascending priority. sortBy is stable, so items with
                        // equal priority keep the server's order, for example priorities 2, 1, 2
                        // become 1, 2, 2 with the two 2s in their original order.
                        if (menuItems.size > 1) {
                            menuItems.sortBy { it.priority }
                        }
                    }


                    // title, taxi_title, short_taxi_title and phone are read with getString, so
                    // each city must carry them or the whole reply fails with JSONException.
                    val cityInfo = CityInfo(
                            cityJson.getString("").toInt(),
                            cityJson.getString("title"),
                            cityJson.getString("taxi_title"),
                            cityJson.getString("short_taxi_title"),
                            cityJson.getString("phone"),
                            defaultLongitude,
                            defaultLatitude,
                            defaultZoom,
                            currency,
                            defaultCity,
                            allowArbitraryAddress,
                            welcomeBonuses,
                            partnerBonuses,
                            paymentTypes,
                            maxDeltaPrice,
                            minDeltaPrice,
                            maxDeltaPercent,
                            minDeltaPercent,
                            deltaIncrement,
                            carOptions,
                            menuItems
                    )
                    cities.add(cityInfo)
                }
                // Cities keep the server's order. timeOffset here is in milliseconds, unlike the
                // per-order offsets in getOrders, which are in seconds.
                callback(TaxiInfo(shareMessage, programTitle, cities, driverFails, 0), timeOffset)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                callback(null, null)
            } catch (e: JSONException) {
                e.printStackTrace()
                callback(null, null)
            }
        }

        override fun onStringResult(result: String) {}
    }).start()
}

/**
 * Resolves a coordinate to a city id through a plain-text reply. The callback gets null on a
 * network error or an empty body.
 */
internal fun getCityIdByLocation(lon: Double, lat: Double, callback: (cityId: Int?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(2)
    // The coordinates go out through Double.toString, which always uses a dot and full precision,
    // unlike the locale-formatted "%.6f" values in later calls.
    params.add(HttpRequest.KeyValuePair("lon", lon.toString()))
    params.add(HttpRequest.KeyValuePair("lat", lat.toString()))
    HttpRequest("$host/ajax/get_city_by_lonlat.php", "GET", params, HttpRequest.RequestType.String, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {
        }
        override fun onError(message: String) {
            Log.d("", "getCityIdByLocation error: $message")
            callback(null)
        }
        override fun onImage(image: Bitmap) {
        }
        override fun onJSONResult(result: JSONObject) {
        }
        override fun onStringResult(result: String) {
            // A non-empty body is read as the id with toInt, so a body of "42" gives 42.
            if (result.isNotEmpty()) {
                callback(result.toInt())
            } else {
                callback(null)
            }
        }
    }).start()
}

/**
 * Starts or resumes a phone login and maps the reply into a LoginSessionInfo. Only a network error
 * gives null; a reply without result throws from getString inside onJSONResult.
 */
internal fun getLoginSession(phoneNumber: String, callback: (session : LoginSessionInfo?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(1)
    params.add(HttpRequest.KeyValuePair("phone", phoneNumber))
    HttpRequest("$host/ajax/get_login_session.php", "GET", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {
        }
        override fun onError(message: String) {
            Log.d("", "getLoginSession error: $message")
            callback(null)
        }
        override fun onImage(image: Bitmap) {
        }
        override fun onJSONResult(result: JSONObject) {
            val status = result.getString("result")
            // Any result other than "existing" or "new", including misspellings, becomes ERROR, so
            // callers only need to handle three states.
            val state = when (status) {
                "existing" -> LoginSessionState.EXISTING
                "new" -> LoginSessionState.NEW
                else -> LoginSessionState.ERROR
            }

            // session_id is optional and is passed on as an empty string when absent.
            val sessionId = if (result.has("session_id")) result.getString("session_id") else ""
            // resend_timeout is read only for an existing session, where it is mandatory; new and
            // error sessions get 0.
            val resendTimeout = if (state == LoginSessionState.EXISTING) result.getInt("resend_timeout") else 0
            // The mode stays null when send_mode is absent, so callers can tell "not stated" from
            // SMS; any value other than "voice" means SMS.
            var mode: LoginCodeMode? = null
            if (result.has("send_mode")) {
                val sendMode = result.getString("send_mode")
                mode = if (sendMode == "voice") LoginCodeMode.VOICE else LoginCodeMode.SMS
            }

            // code defaults to 0, and captcha is true only for the integer 1, so a missing key
            // means no captcha is required.
            val code = if (result.has("code")) result.getInt("code") else 0
            val captcha = if (result.has("captcha")) (result.getInt("captcha") == 1) else false

            callback(LoginSessionInfo(state, sessionId, resendTimeout, captcha, code, mode))
        }
        override fun onStringResult(result: String) {
        }
    }).start()
}

/**
 * Fetches the captcha image bound to a session id. The callback gets the decoded bitmap, or null
 * on any request failure.
 */
internal fun getLoginCaptcha(session_id: String, callback: (bitmap: Bitmap?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(1)
    params.add(HttpRequest.KeyValuePair("session_id", session_id))
    HttpRequest("$host/ajax/login_captcha.php", "GET", params, HttpRequest.RequestType.Image, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {
        }
        override fun onError(message: String) {
            Log.d("", "getLoginCaptcha error: $message")
            callback(null)
        }
        override fun onImage(image: Bitmap) {
            callback(image)
        }
        override fun onJSONResult(result: JSONObject) {
        }
        override fun onStringResult(result: String) {
        }
    }).start()
}

/**
 * Asks the server to send a login code. error_code 0 means the code was sent, together with the
 * resend timeout and delivery mode. A nonzero code comes with restart and change_captcha flags
 * that tell the caller whether to begin a new session or reload the captcha, and then
 * resend_timeout is 0 and mode is null.
 */
internal fun requestLoginCode(session_id: String, phone: String, captcha: String, city_id: Int, callback: (error_code: Int, restart: Boolean, change_captcha: Boolean, resend_timeout: Int, mode: LoginCodeMode?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(4)
    params.add(HttpRequest.KeyValuePair("session_id", session_id))
    params.add(HttpRequest.KeyValuePair("phone", phone))
    params.add(HttpRequest.KeyValuePair("captcha", captcha))
    params.add(HttpRequest.KeyValuePair("city_id", city_id.toString()))
    HttpRequest("$host/ajax/login_request_code.php", "GET", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {
        }
        override fun onError(message: String) {
            Log.d("", "requestLoginCode error: $message")
            // A network failure is reported as error code 1 with both flags false, the same as a
            // reply without a result field.
            callback(1, false, false, 0, null)
        }
        override fun onImage(image: Bitmap) {
        }
        override fun onJSONResult(result: JSONObject) {
            if (!result.has("result")) {
                callback(1, false, false, 0, null)
                return
            }
            val status = result.getString("result")
            // Only this exact result value counts as success; every other value goes to the error
            // branch, even when no code is supplied.
            if (status == "") {
                val resendTimeout = if (result.has("resend_timeout")) result.getInt("resend_timeout") else 0
                // Unlike getLoginSession, a missing mode defaults to SMS here, so on success mode
                // is never null.
                val mode = if (result.has("mode")) {
                    val modeString = result.getString("mode")
                    if (modeString == "voice") LoginCodeMode.VOICE else LoginCodeMode.SMS
                }
                else LoginCodeMode.SMS
                callback(0, false, false, resendTimeout, mode)
            } else {
                // A failure without an explicit code still reports 1, which keeps success (0) and
                // failure apart.
                val error_code = if (result.has("code")) result.getInt("code") else 1
                val restart = if (result.has("restart")) (result.getInt("restart") == 1) else false
                val change_captcha = if (result.has("change_captcha")) (result.getInt("change_captcha") == 1) else false
                callback(error_code, restart, change_captcha, 0, null)
            }
        }
        override fun onStringResult(result: String) {
        }
    }).start()
}

/**
 * Submits the received code. On success it returns phone, auth key, added and total bonuses and
 * referral link with error_code 0. On failure it returns the server's code, whether to restart and
 * how many tries remain, with all the account fields null.
 */
internal fun checkLoginCode(session_id: String, dev_id: String,  code: String, city_id: Int, referrer: String, callback: (error_code: Int, restart: Boolean, code_tries_left: Int, phone: String?, auth_key: String?, addedBonuses: Float?, bonuses: Float?, refLink: String?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(5)
    params.add(HttpRequest.KeyValuePair("session_id", session_id))
    params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    params.add(HttpRequest.KeyValuePair("code", code))
    params.add(HttpRequest.KeyValuePair("referrer", referrer))
    params.add(HttpRequest.KeyValuePair("city_id", city_id.toString()))
    HttpRequest("$host/ajax/login_check_code.php", "GET", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {
        }
        override fun onError(message: String) {
            Log.d("", "checkLoginCode error: $message")
            callback(1, false, 0, null, null, null, null, null)
        }
        override fun onImage(image: Bitmap) {
        }
        override fun onJSONResult(result: JSONObject) {

            if (!result.has("result")) {
                callback(1, false, 0, null, null, null, null, null)
                return
            }
            val status = result.getString("result")
            if (status == "") {
                // All five account fields must be present for a success to be reported; if any is
                // missing, the reply is treated as the generic error 1 instead of returning
                // partial credentials.
                if (!result.has("phone") || !result.has("key") || !result.has("added_bonuses") || !result.has("bonuses") || !result.has("referrer")) {
                    callback(1, false, 0, null, null, null, null, null)
                    return
                }
                val phone = result.getString("phone")
                val auth_key = result.getString("key")
                // Bonus amounts arrive as text; a non-numeric value makes toFloat throw out of the
                // callback rather than reporting an error code.
                val addedBonuses = result.getString("added_bonuses").toFloat()
                val bonuses = result.getString("bonuses").toFloat()
                val refLink = result.getString("referrer")
                callback(0, false, 0, phone, auth_key, addedBonuses, bonuses, refLink)
            } else {
                // code_tries_left defaults to 0 when absent, which a caller would read as no tries
                // remaining.
                val error_code = if (result.has("code")) result.getInt("code") else 1
                val restart = if (result.has("restart")) (result.getInt("restart") == 1) else false
                val codeTriesLeft = if (result.has("code_tries_left")) result.getInt("code_tries_left") else 0
                callback(error_code, restart, codeTriesLeft, null, null, null, null, null)
            }
        }
        override fun onStringResult(result: String) {
        }
    }).start()
}


/**
 * Refreshes the account for the logged-in device: balance, bonuses, referral code, saved cards and
 * cashless accounts, and it also sends the Firebase token. The first callback argument is an error
 * text, which is null exactly when the data arguments are filled in.
 */
internal fun updateAccountInfo(lang: String, city_id: Int, phone: String, dev_id: String,  auth_key: String, firebase_token: String, callback: (error: String?, balance: Float?, bonuses: Float?, referalCode: String?, cards: ArrayList<CardInfo>?, cashless: ArrayList<CashlessInfo>?, error_code: Int?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(6)
    params.add(HttpRequest.KeyValuePair("city_id", city_id.toString()))
    params.add(HttpRequest.KeyValuePair("login", phone))
    params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    params.add(HttpRequest.KeyValuePair("key", auth_key))
    params.add(HttpRequest.KeyValuePair("lang", lang))
    params.add(HttpRequest.KeyValuePair("firebase_token", firebase_token))
    HttpRequest("$host/ajax/get_accounting.php", "POST", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(message, null, null, null, null, null, null)
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {
            // The presence of an error key alone marks a failure, whatever the other fields hold;
            // error_code is optional and parsed from text, so "1" becomes 1.
            if (result.has("error")) {
                var error_code: Int? = null
                if (result.has("error_code")) {
                    error_code = result.getString("error_code").toInt()
                }
                callback(result.getString("error"), null, null, null, null, null, error_code)
            } else {
                try {
                    // balance and bonuses are mandatory on success; a missing one throws
                    // JSONException, which is reported as that exception's text in the error slot.
                    val balance = result.getString("balance").toFloat()
                    val bonuses = result.getString("bonuses").toFloat()
                    val refLink = if (result.has("referal_code")) result.getString("referal_code") else ""

                    val cards = ArrayList<CardInfo>()
                    if (result.has("cards")) {
                        val cardsJsonArray = result.getJSONArray("cards")
                        for (i in 0 until cardsJsonArray.length()) {
                            val cardJson = cardsJsonArray.getJSONObject(i)
                            // Cards without binding_id are skipped, so each returned card has an
                            // id usable by deleteCard and by card_binding_id.
                            if (cardJson.has("binding_id")) {
                                val id = cardJson.getString("binding_id")
                                val name = cardJson.getString("")
                                // The card type is the part of the name before the first '*', so
                                // "VISA*1234" yields "VISA" for CardType.fromString.
                                val typeString = name.substring(0, name.indexOf('*'))
                                val type = CardType.fromString(typeString)
                                val expire = cardJson.getString("expire")
                                // expire is read as year then month: the first four characters are
                                // the year and the rest the month, so both parts must be numeric.
                                val expireYear = expire.substring(0, 4).toInt()
                                val expireMonth = expire.substring(4).toInt()
                                val cardholder = cardJson.getString("cardholder")
                                var expired: Boolean
                                val now = Calendar.getInstance()
                                // Calendar.MONTH counts from 0, hence the +1 to compare with the
                                // server's 1-based month.
                                val nowMonth = now.get(Calendar.MONTH) + 1
                                val nowYear = now.get(Calendar.YEAR)
                                // A card is expired only after its month ends. A card whose expiry
                                // month is the current month of the current year still counts as
                                // valid, and any card from an earlier year counts as expired.
                                expired = nowYear > expireYear || (nowYear == expireYear && nowMonth > expireMonth)
                                val cardInfo = CardInfo(id, name, type, cardholder, expireYear, expireMonth, expired)
                                cards.add(cardInfo)
                            }
                        }
                    }

                    // Cashless accounts are optional; each entry needs a name and an id, and the
                    // list is empty, not null, when none are sent.
                    val cashless = ArrayList<CashlessInfo>()
                    if (result.has("cashless")) {
                        val cashlessArray = result.getJSONArray("cashless")
                        for (i in 0 until cashlessArray.length()) {
                            val c = cashlessArray.getJSONObject(i)
                            val id = c.getString("")
                            val name = c.getString("name")
                            cashless.add(CashlessInfo(name, id))
                        }
                    }

                    // The error argument is null on success, and the error_code slot is also null
                    // here.
                    callback(null, balance, bonuses, refLink, cards, cashless, null)
                } catch (e: JSONException) {
                    callback(e.toString(), null, null, null, null, null, null)
                }
            }
        }
        override fun onStringResult(result: String) {}
    }).start()
}

/**
 * Applies a promo code. The callback gets the server's integer result, and only for result 1 also
 * the added and total bonuses as strings. 0 means a network error and -4 a reply whose fields
 * could not be read.
 */
internal fun activatePromoCode(lang: String, phone: String, dev_id: String,  auth_key: String, code: String, callback: (result: Int, bonusesAdded: String?, bonuses: String?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(5)
    params.add(HttpRequest.KeyValuePair("login", phone))
    params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    params.add(HttpRequest.KeyValuePair("key", auth_key))
    params.add(HttpRequest.KeyValuePair("lang", lang))
    params.add(HttpRequest.KeyValuePair("code", code))
    HttpRequest("$host/ajax/activate_promo.php", "POST", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(0, null, null)
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {
            try {
                val resultInt = result.getString("result").toInt()
                // Any result other than 1 is passed through unchanged, so the server's own failure
                // codes reach the caller.
                if (resultInt == 1) {
                    val bonusesAdded = result.getString("bonuses_added")
                    val bonuses = result.getString("bonuses")
                    callback(resultInt, bonusesAdded, bonuses)
                } else {
                    callback(resultInt, null, null)
                }
            } catch (e: JSONException) {
                // -4 is this function's own code for a JSONException, such as a missing result, or
                // a success reply without bonus fields.
                callback(-4, null, null)
            }
        }
        override fun onStringResult(result: String) {}
    }).start()
}

/**
 * Fetches address suggestions for a typed query within a city, as a plain-text list. The caller's
 * race_index is sent along with the query, and the login triple is attached only when all three
 * parts are available.
 */
internal fun getAddressesAutocomplete(lang: String, query: String, city_id: Int, race_index: Int, phone: String?, dev_id: String?, auth_key: String?, callback: (error: Int, message: String?, addresses: ArrayList<AddressInfo>?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(8)
    // The login, device id and key are each added only when non-null, so anonymous users can still
    // search.
    if (phone != null)
        params.add(HttpRequest.KeyValuePair("login", phone))
    if (dev_id != null)
        params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    if (auth_key != null)
        params.add(HttpRequest.KeyValuePair("key", auth_key))
    params.add(HttpRequest.KeyValuePair("lang", lang))
    params.add(HttpRequest.KeyValuePair("", query))
    params.add(HttpRequest.KeyValuePair("city_id", city_id.toString()))
    params.add(HttpRequest.KeyValuePair("", race_index.toString()))
    HttpRequest("$host/ajax/get_adres_new.php", "POST", params, HttpRequest.RequestType.String, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(1, message, null)
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {}
        override fun onStringResult(result: String) {
            val addresses = ArrayList<AddressInfo>()
            // The body has one address per line; blank lines and lines ending in "\r" are
            // tolerated by the trim below.
            val strings = result.split('\n')
            for (addressString in strings) {
                if (addressString.trim(' ', '\r') == "")
                    continue
                val parts = addressString.split('|')
                // A line must split into exactly 11 pipe-separated fields. Fewer or more, for
                // example from a '|' inside a street name, drops that line rather than shifting
                // the fields.
                if (parts.size != 11)
                    continue
                addresses.add(AddressInfo(
                        parts[0],
                        parts[1],
                        parts[2],
                        parts[3],
                        parts[4],
                        parts[5],
                        parts[6].toDouble(),
                        parts[7].toDouble(),
                        CheckAddressResultCode.valueOf(parts[8].toInt()),
                        parts[9].toInt(),
                        parts[10]))
            }
            // Error 0 with an empty message signals success, even when no line survived and the
            // list is empty.
            callback(0, "", addresses)
        }
    }).start()
}

/**
 * Fetches the user's saved or suggested addresses relative to a pickup point, in the same 11-field
 * line format as getAddressesAutocomplete. The first callback flag is true only for network
 * errors.
 */
internal fun getUserAddresses(lang: String, city_id: Int, pickup_address: String, pickup_lon: Double, pickup_lat: Double,
                              phone: String?, dev_id: String?, auth_key: String?,
                              callback: (hasInternetError: Boolean, message: String?, addresses: ArrayList<AddressInfo>?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(8)
    if (phone != null)
        params.add(HttpRequest.KeyValuePair("login", phone))
    if (dev_id != null)
        params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    if (auth_key != null)
        params.add(HttpRequest.KeyValuePair("key", auth_key))
    params.add(HttpRequest.KeyValuePair("lang", lang))
    params.add(HttpRequest.KeyValuePair("pickup_address", pickup_address))
    params.add(HttpRequest.KeyValuePair("pickup_lon", pickup_lon.toString()))
    params.add(HttpRequest.KeyValuePair("pickup_lat", pickup_lat.toString()))
    params.add(HttpRequest.KeyValuePair("city_id", city_id.toString()))
    HttpRequest("$host/ajax/get_user_addresses.php", "POST", params, HttpRequest.RequestType.String, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(true, message, null)
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {}
        override fun onStringResult(result: String) {
            val addresses = ArrayList<AddressInfo>()
            val strings = result.split('\n')
            for (addressString in strings) {
                if (addressString.trim(' ', '\r') == "")
                    continue
                val parts = addressString.split('|')
                if (parts.size != 11)
                    continue
                // Unlike the autocomplete parser, the first field is stripped of surrounding
                // spaces and commas, so " Centre, " becomes "Centre".
                addresses.add(AddressInfo(
                        parts[0].trim(' ', ','),
                        parts[1],
                        parts[2],
                        parts[3],
                        parts[4],
                        parts[5],
                        parts[6].toDouble(),
                        parts[7].toDouble(),
                        CheckAddressResultCode.valueOf(parts[8].toInt()),
                        parts[9].toInt(),
                        parts[10]))
            }
            callback(false, "", addresses)
        }
    }).start()
}

/**
 * Geocodes a single typed address into an AddressInfo. json=1 selects the JSON reply. A network
 * error returns (null, message), while an unreadable reply returns (null, null), so callers can
 * tell the two apart by the message.
 */
internal fun checkAddress(lang: String, query: String, city_id: Int, race_index: Int, phone: String?,
                          dev_id: String?, auth_key: String?, callback: (address: AddressInfo?, errorMessage: String?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(8)
    if (phone != null)
        params.add(HttpRequest.KeyValuePair("login", phone))
    if (dev_id != null)
        params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    if (auth_key != null)
        params.add(HttpRequest.KeyValuePair("key", auth_key))
    params.add(HttpRequest.KeyValuePair("lang", lang))
    params.add(HttpRequest.KeyValuePair("", query))
    params.add(HttpRequest.KeyValuePair("city_id", city_id.toString()))
    params.add(HttpRequest.KeyValuePair("", race_index.toString()))
    params.add(HttpRequest.KeyValuePair("json", "1"))
    HttpRequest("$host/ajax/check_adres_new.php", "POST", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(null, message)
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {
            try {
                val resultInt = result.getString("result").toInt()
                val precision = CheckAddressResultCode.valueOf(resultInt)
                val longitude = result.getString("lon").toDouble()
                val latitude = result.getString("lat").toDouble()
                val boundary = result.getString("boundary")
                val city = result.getString("city")
                val street = result.getString("street")
                val house = result.getString("house")
                val title = result.getString("title")
                val address = result.getString("address")
                // This path has no sixth text value and no integer slot, so they are filled with
                // an empty string and 0.
                val addressInfo = AddressInfo(boundary, city, street, house, title, "", longitude, latitude, precision, 0, address)
                callback(addressInfo, null)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                callback(null, null)
            } catch (e: JSONException) {
                e.printStackTrace()
                callback(null, null)
            }
        }
        override fun onStringResult(result: String) {}
    }).start()
}

/**
 * Reverse-geocodes a map point. pos is echoed back unchanged so the caller can match the reply to
 * the address slot that asked for it, since several requests may be in flight at once. The
 * callback always receives an AddressInfo, never null.
 */
internal fun getAddressByLocation(pos: Int, city_id: Int, lon: Double, lat: Double, lang: String, callback: (pos: Int, cityId: Int, address: AddressInfo) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(6)
    params.add(HttpRequest.KeyValuePair("city_id", city_id.toString()))
    params.add(HttpRequest.KeyValuePair("", pos.toString()))
    // String.format uses the default locale, which can write a decimal comma; replacing it keeps
    // the value parseable, so 37.5 becomes "37,500000" in such a locale and is sent as
    // "37.500000".
    params.add(HttpRequest.KeyValuePair("lon", String.format("%.6f", lon).replace(',', '.')))
    params.add(HttpRequest.KeyValuePair("lat", String.format("%.6f", lat).replace(',', '.')))
    params.add(HttpRequest.KeyValuePair("lang", lang))
    params.add(HttpRequest.KeyValuePair("json", "1"))
    HttpRequest("$host/ajax/get_address_by_lonlat.php", "POST", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            Log.d("", "get address by location error: $message")
            // On failure the caller still gets a usable point: the original coordinates with
            // COORDINATES precision and city id -1 as the marker that no city was resolved.
            callback(pos, -1, AddressInfo("", "", "", "", "", "", lon, lat, CheckAddressResultCode.COORDINATES, 0, ""))
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {
            // All eight listed keys must be present, or the reply is routed through onError and
            // produces the same fallback as a network failure. boundary and city are not in this
            // check and are read with getString.
            if (result.has("relation") &&
                result.has("street") &&
                result.has("city_id") &&
                result.has("house_number") &&
                result.has("name") &&
                result.has("lat") &&
                result.has("lon") &&
                result.has("out_of_service")) {
                val relation = result.getString("relation")
                val boundary = result.getString("boundary")
                val city = result.getString("city")
                val street = result.getString("street")
                val house = result.getString("house_number")
                val title = result.getString("name")
                val resultLat = result.getDouble("lat")
                val resultLon = result.getDouble("lon")
                val resultCityId = result.getInt("city_id")
                val out_of_service = (result.getInt("out_of_service") == 1)

                // With no boundary, street or title the result is treated as a bare coordinate,
                // using the server's possibly snapped position rather than the tapped one.
                if (boundary.isEmpty() && street.isEmpty() && title.isEmpty()) {
                    val precision = if (out_of_service) CheckAddressResultCode.OUT_OF_SERVICE else CheckAddressResultCode.COORDINATES
                    callback(pos, resultCityId, AddressInfo("", "", "", "", "", "", resultLon, resultLat, precision, 0, ""))
                } else {
                    val fullAddress = StringBuilder(boundary)
                    if (street.isNotBlank()) {
                        if (fullAddress.isNotEmpty())
                            fullAddress.append(", ")
                        fullAddress.append(street)
                    }
                    if (house.isNotBlank()) {
                        if (fullAddress.isNotEmpty())
                            fullAddress.append(", ")
                        fullAddress.append(house)
                    }
                    // out_of_service overrides OK, so a fully resolved address outside the service
                    // area is reported as OUT_OF_SERVICE. The relation value goes into the last
                    // text slot of the AddressInfo.
                    val precision = if (out_of_service) CheckAddressResultCode.OUT_OF_SERVICE else CheckAddressResultCode.OK
                    callback(pos, resultCityId, AddressInfo(boundary, city, street, house, title, "", resultLon, resultLat, precision, 0, relation))
                }
            } else onError("incomplete reply")
        }
        override fun onStringResult(result: String) {}
    }).start()
}

/**
 * Requests a driving route through the given addresses in order and returns the path plus the
 * rectangle around it. A failure of any kind yields an empty path, and the rectangle is null
 * unless the reply had coordinates.
 */
internal fun getRoute(addresses: ArrayList<AddressInfo>, callback: (routePath: ArrayList<GeoPoint>, routeCoordinates: RectCoordinates?) -> Unit) {
    // A route needs at least two points, so shorter lists return at once without a request.
    if (addresses.size < 2) {
        callback(ArrayList<GeoPoint>(), null)
        return
    }
    // Waypoints are encoded as "lon,lat" joined by ';' with no trailing separator, so two points
    // give "30.1,59.9;30.2,59.8".
    val builder = StringBuilder()
    for (i in 0 until addresses.size) {
        builder.append(addresses[i].lon).append(',').append(addresses[i].lat)
        if (i < addresses.size - 1)
            builder.append(';')
    }
    val params = ArrayList<HttpRequest.KeyValuePair>(1)
    params.add(HttpRequest.KeyValuePair("coords", builder.toString()))
    HttpRequest("$host/ajax/get_route.php", "GET", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(ArrayList<GeoPoint>(), null)
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {
            val path = ArrayList<GeoPoint>()
            var routeCoordinates: RectCoordinates? = null
            try {
                // Only the first route is used; the reply's routes must be an array and its
                // geometry a JSON object with a coordinates array.
                val routes = JSONArray(result["routes"].toString())
                if (routes.length() > 0) {
                    val routeObject = routes.getJSONObject(0)
                    if (routeObject.has("geometry")) {
                        val geometry = routeObject["geometry"] as JSONObject
                        if (geometry.has("coordinates")) {
                            val coordinates = JSONArray(geometry["coordinates"].toString())
                            if (coordinates.length() > 0)
                                // The rectangle exists only when the geometry has at least one
                                // point; otherwise it stays null.
                                routeCoordinates = RectCoordinates(-90.0, -180.0, 90.0, 180.0)
                            for (i in 0 until coordinates.length()) {
                                val point = coordinates.getJSONArray(i)
                                if (point.length() > 1) {
                                    // Each point arrives as [lon, lat] while GeoPoint takes
                                    // latitude first, hence the swapped indices; points with fewer
                                    // than two values are skipped.
                                    val geoPoint = GeoPoint(point[1].toString().toDouble(), point[0].toString().toDouble())
                                    path.add(geoPoint)
                                    // Each point can only move a side of the rectangle outward:
                                    // west and south are lowered, east and north are raised.
                                    if (routeCoordinates != null) {
                                        if (geoPoint.longitude < routeCoordinates.west)
                                            routeCoordinates.west = geoPoint.longitude
                                        if (geoPoint.longitude > routeCoordinates.east)
                                            routeCoordinates.east = geoPoint.longitude
                                        if (geoPoint.latitude < routeCoordinates.south)
                                            routeCoordinates.south = geoPoint.latitude
                                        if (geoPoint.latitude > routeCoordinates.north)
                                            routeCoordinates.north = geoPoint.latitude
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                // After a parse error the points collected so far are still returned, so a caller
                // may get a truncated path.
                e.printStackTrace()
            }
            callback(path, routeCoordinates)
        }
        override fun onStringResult(result: String) {}
    }).start()
}

/**
 * Fetches drivers near a point for display on the map. The callback always gets a list, which is
 * empty on errors, so it cannot tell failure from no drivers.
 */
internal fun getNearbyDrivers(lon: Double, lat: Double, city_id: Int, callback: (nearbyDrivers: ArrayList<NearestDriverInfo>) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(3)
    params.add(HttpRequest.KeyValuePair("city_id", city_id.toString()))
    // Same locale-safe "%.6f" formatting as in getAddressByLocation.
    params.add(HttpRequest.KeyValuePair("lon", String.format("%.6f", lon).replace(',', '.')))
    params.add(HttpRequest.KeyValuePair("lat", String.format("%.6f", lat).replace(',', '.')))
    HttpRequest("$host/ajax/get_nearest_drivers.php", "POST", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(ArrayList())
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {
            val nearbyDrivers = ArrayList<NearestDriverInfo>()
            try {
                if (result.has("nearest_drivers")) {
                    val array = JSONArray(result["nearest_drivers"].toString())
                    for (i in 0 until array.length()) {
                        val row = array.getJSONObject(i)
                        // Rows missing any of the four keys are skipped; values are read as text
                        // and converted, so "12.5" is a valid bearing.
                        if (row.has("") && row.has("lon") && row.has("lat") && row.has("bearing")) {
                            nearbyDrivers.add(NearestDriverInfo(
                                    row.getString("").toLong(),
                                    row.getString("lon").toDouble(),
                                    row.getString("lat").toDouble(),
                                    row.getString("bearing").toFloat()))
                        }
                    }
                }
            } catch (e: NumberFormatException) {
                // A bad number or broken row stops the loop, but drivers already parsed are still
                // delivered below.
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            callback(nearbyDrivers)
        }
        override fun onStringResult(result: String) {}
    }).start()
}

/**
 * Asks for a URL where the user can add a payment card. The callback gets (url, null, 1) on
 * success, (null, message, code) for a server error code, and (null, message, 0) otherwise.
 */
internal fun getAddCardURL(lang: String, city_id: Int, phone: String, dev_id: String, auth_key: String, callback: (url: String?, error: String?, errorCode: Int?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(5)
    params.add(HttpRequest.KeyValuePair("lang", lang))
    params.add(HttpRequest.KeyValuePair("city_id", city_id.toString()))
    params.add(HttpRequest.KeyValuePair("login", phone))
    params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    params.add(HttpRequest.KeyValuePair("key", auth_key))
    HttpRequest("$host/ajax/add_card.php", "POST", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(null, message, 0)
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {
            val resultCode = if (result.has("result")) result.getString("result").toInt() else null
            val url = if (result.has("url")) result.getString("url") else null
            val errorMessage = if (result.has("error")) result.getString("error") else null
            // Success needs both result 1 and a url. Result 1 without a url, or no result at all,
            // falls through to the final branch with code 0, and any other numeric result is
            // passed on with the server's error text.
            if (resultCode != null && resultCode == 1 && url != null) {
                callback(url, null, resultCode)
            } else
            if (resultCode != null && resultCode != 1) {
                callback(null, errorMessage, resultCode)
            } else {
                callback(null, errorMessage, 0)
            }
        }
        override fun onStringResult(result: String) {}
    }).start()
}

/**
 * Removes a saved card by its binding id. The callback gets the server's numeric result, or null
 * when the reply has none, and 0 with the message on a network error.
 */
internal fun deleteCard(lang: String, city_id: Int, card_id: String, phone: String, dev_id: String, auth_key: String, callback: (result: Int?, errorMessage: String) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(6)
    params.add(HttpRequest.KeyValuePair("lang", lang))
    params.add(HttpRequest.KeyValuePair("city_id", city_id.toString()))
    params.add(HttpRequest.KeyValuePair("binding_id", card_id))
    params.add(HttpRequest.KeyValuePair("login", phone))
    params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    params.add(HttpRequest.KeyValuePair("key", auth_key))
    HttpRequest("$host/ajax/delete_card.php", "POST", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(0, message)
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {
            // The error text is always empty on this path; only the numeric result tells the
            // caller about the outcome.
            val resultCode = if (result.has("result")) result.getString("result").toInt() else null
            callback(resultCode, "")
        }
        override fun onStringResult(result: String) {}
    }).start()
}

/**
 * Loads one page of finished orders, or all active orders when page is ACTIVE_ORDERS_ONLY. It
 * returns the started HttpRequest to the caller. The callback gets the page it was asked for, the
 * orders or null on failure, and whether the server reported an authorisation error.
 */
internal fun getOrders(lang: String, page: Int, phone: String, dev_id: String,
                      auth_key: String, callback: (page: Int, orders: ArrayList<Order>?, authError: Boolean) -> Unit): HttpRequest {
    val params = ArrayList<HttpRequest.KeyValuePair>(6)
    params.add(HttpRequest.KeyValuePair("lang", lang))
    params.add(HttpRequest.KeyValuePair("login", phone))
    params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    params.add(HttpRequest.KeyValuePair("key", auth_key))
    // Active and completed queries are exclusive: the page number is sent only for completed
    // orders.
    if (page == ACTIVE_ORDERS_ONLY) {
        params.add(HttpRequest.KeyValuePair("active", "1"))
    } else {
        params.add(HttpRequest.KeyValuePair("complete", "1"))
        params.add(HttpRequest.KeyValuePair("page", page.toString()))
    }
    // The request is kept in a variable so that it can be returned after start.
    val request = HttpRequest("$host/ajax/get_current_orders.php", "POST", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(page, null, false)
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {
            val list = ArrayList<Order>()
            try {
                val orders = JSONArray(result["orders"].toString())
                for (i in 0 until orders.length()) {
                    val orderObject = orders.getJSONObject(i)
                    val order = Order()
                    order.status = orderObject.getString("status").toInt()
                    // timestamp is the server's current time in seconds. Each order computes its
                    // own offset from it, so server times become device times.
                    val timeServer = orderObject.getString("timestamp").toLong()
                    val timeLocal = System.currentTimeMillis() / 1000
                    // The offset is local minus server seconds: local 1003 and server 1000 give
                    // +3, so a server create_time of 900 becomes 903.
                    val timeOffset = timeLocal - timeServer
                    order.id = orderObject.getString("").toLong()
                    if (orderObject.has("entrance"))
                        order.entrance = orderObject.getString("entrance")
                    // city_id goes through Long first and then to Int, so values beyond Int range
                    // wrap instead of throwing.
                    order.city_id = orderObject.getString("city_id").toLong().toInt()
                    order.create_time = orderObject.getString("create_time").toLong() + timeOffset
                    order.create_time2 = orderObject.getString("create_time2")
                    order.create_time2 = Order.reformatDateTime(order.create_time2)
                    order.order_time_str = orderObject.getString("order_time_str")
                    order.order_time_str = Order.reformatDateTime(order.order_time_str)
                    // find_driver_time may arrive with a fraction and is truncated, so "12.7"
                    // becomes 12; it is not offset.
                    order.find_driver_time = orderObject.getString("find_driver_time").toFloat().toLong()
                    order.driver_receive_time = orderObject.getString("driver_receive_time").toLong() + timeOffset
                    // boarding_time and free_waiting are taken as sent, without the clock offset,
                    // while the other time fields are shifted.
                    order.boarding_time = orderObject.getString("boarding_time").toLong()
                    order.free_waiting = orderObject.getString("free_waiting").toInt()
                    order.boarding_time2 = orderObject.getString("boarding_time2").toLong() + timeOffset
                    order.boarding_time3 = orderObject.getString("boarding_time3").toLong() + timeOffset
                    order.fixPrice = orderObject.getString("fix_price").toFloat()
                    order.total = orderObject.getString("total").toFloat()
                    // hasReceipts is true only for the integer 1; when it is true,
                    // getReceiptsForOrder can be used for this order.
                    order.hasReceipts = (orderObject.has("has_receipts") && (orderObject.getInt("has_receipts") == 1))
                    order.comment = if (orderObject.has("comment")) orderObject.getString("comment") else ""
                    order.carInfo = CarInfo(
                            orderObject.getString("marka"),
                            orderObject.getString("model"),
                            orderObject.getString("nomer"),
                            orderObject.getString("color"))

                    // discount is optional and keeps the Order default when absent.
                    if (orderObject.has("discount")) {
                        order.discount = orderObject.getString("discount").toFloat()
                    }

                    // Feedback is optional. Each of its parts (rating, text, bad options, ban
                    // flag) is applied only when present, so unset parts keep the Order defaults.
                    if (orderObject.has("feedback")) {
                        val feedback = orderObject.getJSONObject("feedback")
                        if (feedback.has("feedback")) {
                            val feedback_str = feedback.getString("feedback")
                            // "negative" maps to -1 and "positive" to 1; any other text leaves the
                            // rating unchanged.
                            if (feedback_str == "negative") {
                                order.feedback.feedback = -1
                            } else if (feedback_str == "positive") {
                                order.feedback.feedback = 1
                            }
                        }
                        if (feedback.has("text")) {
                            order.feedback.info = feedback.getString("text")
                        }

                        // bad_options is a comma-separated list of integer ids. Blank pieces are
                        // skipped and non-numeric pieces are dropped silently, so "3,5,,x" gives
                        // [3, 5].
                        if (feedback.has("bad_options")) {
                            val fails_str = feedback.getString("bad_options")
                            val fails_str_arr = fails_str.split(",")
                            val fails = arrayListOf<Int>()
                            for (s in fails_str_arr) {
                                if (s.trim().isEmpty()) {
                                    continue
                                }
                                try {
                                    val fail: Int = s.toInt()
                                    fails.add(fail)
                                } catch (e: NumberFormatException) {}
                            }
                            order.feedback.fails = fails
                        }
                        if (feedback.has("ban_driver")) {
                            order.feedback.ban_driver = (feedback.getString("ban_driver") == "1")
                        }
                    }

                    // Addresses and car options are required arrays; a missing one throws
                    // JSONException, which fails the whole page through the catch below.
                    val addresses = orderObject.getJSONArray("addresses")
                    for (j in 0 until addresses.length()) {
                        val addressObject = addresses.getJSONObject(j)
                        // The text fields come back HTML-escaped for quotes, so &quot; is turned
                        // back into a double quote before use.
                        val fullAddress = addressObject.getString("address").replace("&quot;", "\"")
                        val boundary = addressObject.getString("boundary").replace("&quot;", "\"")
                        val city = addressObject.getString("city").replace("&quot;", "\"")
                        val street = addressObject.getString("street").replace("&quot;", "\"")
                        val house = addressObject.getString("house").replace("&quot;", "\"")
                        val title = addressObject.getString("title").replace("&quot;", "\"")

                        // Unparseable coordinates become 0.0, which the empty-address branch below
                        // treats as no location.
                        val lon = addressObject.getString("lon").toDoubleOrNull() ?: 0.0
                        val lat = addressObject.getString("lat").toDoubleOrNull() ?: 0.0

                        // When all components are empty, the full address text goes into the
                        // street slot. Precision is UNKNOWN if both coordinates are 0.0, otherwise
                        // COORDINATES.
                        var address: AddressInfo?
                        if (boundary.isEmpty() && city.isEmpty() && street.isEmpty() && house.isEmpty() && title.isEmpty()) {
                            val precision = if (lon == 0.0 && lat == 0.0) {
                                CheckAddressResultCode.UNKNOWN
                            } else {
                                CheckAddressResultCode.COORDINATES
                            }
                            address = AddressInfo("", "", fullAddress, "", "", "", lon, lat, precision, 0, "")
                        } else {
                            // A structured address without house or title is INACCURATE; having
                            // either makes it OK.
                            val precision = if (house.isEmpty() && title.isEmpty()) {
                                CheckAddressResultCode.INACCURATE
                            } else {
                                CheckAddressResultCode.OK
                            }

                            // The short address is the part of the full address before the joined
                            // street, house and title. With full text "Town, Main St, 5", street
                            // "Main St" and house "5", the search string "Main St, 5" is found at
                            // index 6, and the prefix "Town, " is trimmed to "Town".
                            var shortAddress = ""
                            var addressToFind = street
                            if (house.isNotEmpty())
                                addressToFind += (if (addressToFind.isNotEmpty()) ", " else "") + house
                            if (title.isNotEmpty())
                                addressToFind += (if (addressToFind.isNotEmpty()) ", " else "") + title
                            // If the joined text is not found verbatim, the short address stays
                            // empty rather than holding a guess.
                            val position = fullAddress.indexOf(addressToFind)
                            if (position != -1)
                                shortAddress = fullAddress.substring(0, position).trim(' ', ',')

                            address = AddressInfo(boundary, city, street, house, title, "", lon, lat, precision,  0, shortAddress)
                        }
                        order.addresses.add(address)
                    }

                    // Only the option titles matter for display here. They are decoded from HTML
                    // (legacy mode turns entities such as &amp; into characters) and every other
                    // CarOption field gets a placeholder.
                    val car_options = orderObject.getJSONArray("car_options")
                    for (j in 0 until car_options.length()) {
                        val car_option = car_options.getJSONObject(j)
                        order.car_options.add(CarOption(0, HtmlCompat.fromHtml(car_option.getString("title"), HtmlCompat.FROM_HTML_MODE_LEGACY).toString(), "", 0f, 0f, false, PaymentIcon.CASH))
                    }

                    list.add(order)
                }
            } catch (e: JSONException) {
                // No "orders" at all is an empty list; a malformed order is an error, not a shorter list.
                if (result.has("orders")) return callback(page, null, false)
            }
            // This check runs even after the catch above, so a reply that has no orders but
            // carries error_code "1" gives an empty list with authError true.
            val authError = result.has("error_code") && result.getString("error_code") == "1"
            callback(page, list, authError)
        }
        override fun onStringResult(result: String) {}
    })
    // The request starts before it is returned, so the caller holds a request that is already
    // running.
    request.start()
    return request
}

/**
 * Loads one order by id from the same endpoint as getOrders, optionally with the taxi's driven
 * route, and adds the live taxi position and bearing. The callback gets null when the reply lists
 * no orders, on a network error or on any JSONException.
 */
internal fun getOrderInfo(lang: String, orderId: Long, with_route: Boolean, phone: String, dev_id: String,
                          auth_key: String, callback: (order: Order?) -> Unit): HttpRequest {
    val params = ArrayList<HttpRequest.KeyValuePair>(6)
    params.add(HttpRequest.KeyValuePair("lang", lang))
    params.add(HttpRequest.KeyValuePair("login", phone))
    params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    params.add(HttpRequest.KeyValuePair("key", auth_key))
    params.add(HttpRequest.KeyValuePair("", orderId.toString()))
    // The route is requested only when asked for, since it can be long; without it taxiPath is
    // left untouched.
    if (with_route) {
        params.add(HttpRequest.KeyValuePair("taxi_route", "1"))
    }
    val request = HttpRequest("$host/ajax/get_current_orders.php", "POST", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(null)
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {
            try {
                val orders = JSONArray(result["orders"].toString())
                // Only the first order of the reply is used; an empty array means the order was
                // not found.
                if (orders.length() == 0) {
                    callback(null)
                } else {
                    val orderObject = orders.getJSONObject(0)
                    val order = Order()
                    order.status = orderObject.getString("status").toInt()
                    val timeServer = orderObject.getString("timestamp").toLong()
                    val timeLocal = System.currentTimeMillis() / 1000
                    val timeOffset = timeLocal - timeServer
                    order.id = orderObject.getString("").toLong()
                    if (orderObject.has("entrance"))
                        order.entrance = orderObject.getString("entrance")
                    order.city_id = orderObject.getString("city_id").toLong().toInt()
                    order.create_time = orderObject.getString("create_time").toLong() + timeOffset
                    order.create_time2 = orderObject.getString("create_time2")
                    order.create_time2 = Order.reformatDateTime(order.create_time2)
                    order.order_time_str = orderObject.getString("order_time_str")
                    order.order_time_str = Order.reformatDateTime(order.order_time_str)
                    order.find_driver_time = orderObject.getString("find_driver_time").toFloat().toLong()
                    order.driver_receive_time = orderObject.getString("driver_receive_time").toLong() + timeOffset
                    order.boarding_time = orderObject.getString("boarding_time").toLong()
                    order.free_waiting = orderObject.getString("free_waiting").toInt()
                    order.boarding_time2 = orderObject.getString("boarding_time2").toLong() + timeOffset
                    order.boarding_time3 = orderObject.getString("boarding_time3").toLong() + timeOffset
                    order.fixPrice = orderObject.getString("fix_price").toFloat()
                    order.total = orderObject.getString("total").toFloat()
                    order.hasReceipts = (orderObject.has("has_receipts") && (orderObject.getInt("has_receipts") == 1))
                    // Route points come as [lon, lat] pairs; only pairs of exactly two values are
                    // kept, and they are swapped into GeoPoint's latitude-first order.
                    if (orderObject.has("taxi_route")) {
                        val routeArray = orderObject.getJSONArray("taxi_route")
                        val route = ArrayList<GeoPoint>()
                        for (i in 0 until routeArray.length()) {
                            val point = routeArray.getJSONArray(i)
                            if (point.length() == 2) {
                                route.add(GeoPoint(point.getDouble(1), point.getDouble(0)))
                            }
                        }
                        order.taxiPath = route
                    }
                    order.comment = if (orderObject.has("comment")) orderObject.getString("comment") else ""
                    order.carInfo = CarInfo(
                            orderObject.getString("marka"),
                            orderObject.getString("model"),
                            orderObject.getString("nomer"),
                            orderObject.getString("color"))
                    // last_lat and last_lon are mandatory here. A position of exactly 0,0 is
                    // treated as unknown and leaves taxiLocation unset.
                    val lastLat = orderObject.getString("last_lat").toDouble()
                    val lastLon = orderObject.getString("last_lon").toDouble()
                    if (lastLat != 0.0 || lastLon != 0.0) {
                        order.taxiLocation = GeoPoint(lastLat, lastLon)
                    }
                    // Bearing is optional and read from text, so "90" becomes 90.0f.
                    if (orderObject.has("last_bearing")) {
                        order.taxiBearing = orderObject.getString("last_bearing").toFloat()
                    }

                    if (orderObject.has("feedback")) {
                        val feedback = orderObject.getJSONObject("feedback")
                        if (feedback.has("feedback")) {
                            val feedback_str = feedback.getString("feedback")
                            if (feedback_str == "negative") {
                                order.feedback.feedback = -1
                            } else if (feedback_str == "positive") {
                                order.feedback.feedback = 1
                            }
                        }
                        if (feedback.has("text")) {
                            order.feedback.info = feedback.getString("text")
                        }

                        // Same bad_options parsing as in getOrders: blank pieces are skipped and
                        // non-numeric ones are dropped.
                        if (feedback.has("bad_options")) {
                            val fails_str = feedback.getString("bad_options")
                            val fails_str_arr = fails_str.split(",")
                            val fails = arrayListOf<Int>()
                            for (s in fails_str_arr) {
                                if (s.isEmpty() || s.trim().isEmpty()) {
                                    continue
                                }
                                try {
                                    val fail: Int = s.toInt()
                                    fails.add(fail)
                                } catch (e: NumberFormatException) {}
                            }
                            order.feedback.fails = fails
                        }
                        if (feedback.has("ban_driver")) {
                            order.feedback.ban_driver = (feedback.getString("ban_driver") == "1")
                        }
                    }

                    if (orderObject.has("discount")) {
                        order.discount = orderObject.getString("discount").toFloat()
                    }

                    val addresses = orderObject.getJSONArray("addresses")
                    for (j in 0 until addresses.length()) {
                        val addressObject = addresses.getJSONObject(j)
                        val fullAddress = addressObject.getString("address").replace("&quot;", "\"")
                        val boundary = addressObject.getString("boundary").replace("&quot;", "\"")
                        val city = addressObject.getString("city").replace("&quot;", "\"")
                        val street = addressObject.getString("street").replace("&quot;", "\"")
                        val house = addressObject.getString("house").replace("&quot;", "\"")
                        val title = addressObject.getString("title").replace("&quot;", "\"")

                        val lon = addressObject.getString("lon").toDoubleOrNull() ?: 0.0
                        val lat = addressObject.getString("lat").toDoubleOrNull() ?: 0.0

                        // Unlike getOrders, every address here gets UNKNOWN precision whatever its
                        // content; only the short-address extraction is the same.
                        var address: AddressInfo?
                        if (boundary.isEmpty() && city.isEmpty() && street.isEmpty() && house.isEmpty() && title.isEmpty()) {
                            address = AddressInfo("", "", fullAddress, "", "", "", lon, lat, CheckAddressResultCode.UNKNOWN, 0, "")
                        } else {
                            var shortAddress = ""
                            var addressToFind = street
                            if (house.isNotEmpty())
                                addressToFind += (if (addressToFind.isNotEmpty()) ", " else "") + house
                            if (title.isNotEmpty())
                                addressToFind += (if (addressToFind.isNotEmpty()) ", " else "") + title
                            val position = fullAddress.indexOf(addressToFind)
                            if (position != -1)
                                shortAddress = fullAddress.substring(0, position).trim(' ', ',')

                            address = AddressInfo(boundary, city, street, house, title, "", lon, lat, CheckAddressResultCode.UNKNOWN, 0, shortAddress)
                        }
                        order.addresses.add(address)
                    }

                    val car_options = orderObject.getJSONArray("car_options")
                    for (j in 0 until car_options.length()) {
                        val car_option = car_options.getJSONObject(j)
                        order.car_options.add(CarOption(0, HtmlCompat.fromHtml(car_option.getString("title"), HtmlCompat.FROM_HTML_MODE_LEGACY).toString(), "", 0f, 0f, false, PaymentIcon.CASH))
                    }

                    // The callback runs only after the whole order parsed; a JSONException
                    // anywhere yields null instead of a partial order.
                    callback(order)
                }
            } catch (e: JSONException) {
                callback(null)
            }
        }
        override fun onStringResult(result: String) {}
    })
    request.start()
    return request
}

/**
 * Deletes one of the user's saved addresses by id. It succeeds only when the reply has result 1,
 * and otherwise passes back the server's error text, or an empty string when the reply gives none.
 */
internal fun removeUserAddress(lang: String, city_id: Int, address_id: Int, phone: String, dev_id: String,
                               auth_key: String, callback: (success: Boolean, errorMessage: String?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(8)
    params.add(HttpRequest.KeyValuePair("login", phone))
    params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    params.add(HttpRequest.KeyValuePair("key", auth_key))
    params.add(HttpRequest.KeyValuePair("lang", lang))
    params.add(HttpRequest.KeyValuePair("city_id", city_id.toString()))
    params.add(HttpRequest.KeyValuePair("", address_id.toString()))
    HttpRequest("$host/ajax/remove_user_address.php", "POST", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(false, message)
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {
            // result is read as an integer, so the numeric text "1" also counts as success through
            // org.json's coercion.
            if (result.has("result") && result.getInt("result") == 1) {
                callback(true, null)
            } else {
                val error = if (result.has("error")) result.getString("error") else ""
                callback(false, error)
            }
        }
        override fun onStringResult(result: String) {}
    }).start()
}

/**
 * Fetches the fiscal receipts of an order as a list. Every field of every receipt is required, so
 * one incomplete receipt or unparseable sum makes the callback get null instead of a shorter list.
 */
internal fun getReceiptsForOrder(lang: String, order_id: Long, phone: String, dev_id: String,
                                 auth_key: String, callback: (receipts: ArrayList<ReceiptInfo>?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(8)
    params.add(HttpRequest.KeyValuePair("login", phone))
    params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    params.add(HttpRequest.KeyValuePair("key", auth_key))
    params.add(HttpRequest.KeyValuePair("lang", lang))
    params.add(HttpRequest.KeyValuePair("order_id", order_id.toString()))
    HttpRequest("$host/ajax/get_receipts.php", "POST", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(null)
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {
            try {
                val receiptsList = ArrayList<ReceiptInfo>()
                val receiptsArray = result.getJSONArray("receipts")
                for (i in 0 until receiptsArray.length()) {
                    // Each array element must be a JSON object; the cast fails for any other type.
                    val receipt = receiptsArray[i] as JSONObject
                    val id = receipt.getInt("")
                    // Sums arrive as text and are converted with toFloat, so "150.00" becomes
                    // 150.0f.
                    val cash_sum = receipt.getString("cash_sum").toFloat()
                    val cashless_sum = receipt.getString("cashless_sum").toFloat()
                    val org_inn = receipt.getString("")
                    val org_title = receipt.getString("org_title")
                    val supplier_inn = receipt.getString("supplier_inn")
                    val supplier_title = receipt.getString("supplier_title")
                    val check_date = receipt.getString("check_date")
                    val kkm_rn = receipt.getString("")
                    val fn_serial = receipt.getString("fn_serial")
                    val kkm_sn = receipt.getString("")
                    val doc_n = receipt.getString("doc_n")
                    val fiscal_sign = receipt.getString("fiscal_sign")
                    val payment_subject = receipt.getString("payment_subject")
                    val fns_site = receipt.getString("")
                    val ofd_title = receipt.getString("ofd_title")
                    receiptsList.add(ReceiptInfo(id, cash_sum, cashless_sum, org_inn, org_title, supplier_inn, supplier_title, check_date, kkm_rn, fn_serial, kkm_sn, doc_n, fiscal_sign, payment_subject, fns_site, ofd_title))
                }
                // An empty receipts array yields an empty list, which is distinct from the null of
                // a failure.
                callback(receiptsList)
            } catch (e: JSONException) {
                callback(null)
            } catch (e: NumberFormatException) {
                callback(null)
            }
        }
        override fun onStringResult(result: String) {}
    }).start()
}

/**
 * Sends the rider's rating for an order. The rating is sent as an integer, and the ban flag as "1"
 * or "0". The callback gets the server's result code, or 0 when absent or on a network error, plus
 * any error text.
 */
internal fun sendFeedback(lang: String, order_id: Long, feedback: Int, ban_driver: Boolean, feedback_text: String?, fails: List<Int>,
                          phone: String, dev_id: String, auth_key: String, callback: (error: Int, message: String?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(8)
    params.add(HttpRequest.KeyValuePair("login", phone))
    params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    params.add(HttpRequest.KeyValuePair("key", auth_key))
    params.add(HttpRequest.KeyValuePair("lang", lang))
    params.add(HttpRequest.KeyValuePair("order_id", order_id.toString()))
    params.add(HttpRequest.KeyValuePair("feedback", feedback.toString()))
    params.add(HttpRequest.KeyValuePair("ban_driver", if (ban_driver) "1" else "0"))

    // The text is sent only when given, so a null leaves the field out entirely rather than
    // sending an empty value.
    if (feedback_text != null) {
        params.add(HttpRequest.KeyValuePair("feedback_text", feedback_text))
    }

    // Fail reasons are sent only for a negative rating, one fail[] pair per id, so [3, 5] produces
    // two parameters; for other ratings the list is ignored.
    if (feedback < 0) {
        for (fail in fails) {
            params.add(HttpRequest.KeyValuePair("fail[]", fail.toString()))
        }
    }

    HttpRequest("$host/ajax/send_feedback.php", "POST", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(0, message)
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {
            val resultCode = if (result.has("result")) result.getString("result").toInt() else 0
            val errorMessage = if (result.has("error")) result.getString("error") else null
            callback(resultCode, errorMessage)
        }
        override fun onStringResult(result: String) {}
    }).start()
}

/**
 * Asks the server to price the planned order and decides whether the price can be shown as final.
 * The callback gets a GetDistanceInfo plus the user's bonuses, which are null when the reply has
 * none, or (null, null) on a network error.
 */
internal fun getPriceInfo(lang: String, city_id: Int, order: Order, phone: String?, dev_id: String?, auth_key: String?,
                          callback: (distanceInfo: GetDistanceInfo?, bonuses: Double?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(6)
    params.add(HttpRequest.KeyValuePair("city_id", city_id.toString()))
    params.add(HttpRequest.KeyValuePair("lang", lang))
    val rideTime = order.rideTime
    // A ride "now" is encoded as all-zero date fields; any real date has a nonzero year and month.
    if (rideTime.isNow) {
        params.add(HttpRequest.KeyValuePair("year", "0"))
        params.add(HttpRequest.KeyValuePair("month", "0"))
        params.add(HttpRequest.KeyValuePair("day", "0"))
        params.add(HttpRequest.KeyValuePair("hour", "0"))
        params.add(HttpRequest.KeyValuePair("minute", "0"))
    } else {
        params.add(HttpRequest.KeyValuePair("year", rideTime.year.toString()))
        // The stored month is sent one higher, so a stored 0 goes out as month 1.
        params.add(HttpRequest.KeyValuePair("month", (rideTime.month + 1).toString()))
        params.add(HttpRequest.KeyValuePair("day", rideTime.day.toString()))
        params.add(HttpRequest.KeyValuePair("hour", rideTime.hour.toString()))
        params.add(HttpRequest.KeyValuePair("minute", rideTime.minute.toString()))
    }
    if (phone != null)
        params.add(HttpRequest.KeyValuePair("login", phone))
    if (dev_id != null)
        params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    if (auth_key != null)
        params.add(HttpRequest.KeyValuePair("key", auth_key))
    // A card binding is sent only for card payment with a selected card, so the quote can reflect
    // that card.
    if (order.paymentInfo.type == PaymentType.CARD) {
        val cardInfo = order.paymentInfo.cardInfo
        if (cardInfo != null) {
            params.add(HttpRequest.KeyValuePair("card_binding_id", cardInfo.id))
        }
    }
    // Each address adds two parameters in order, so the server pairs them by position. Coordinates
    // use the same locale-safe "%.6f" formatting, joined as "lon;lat".
    for (addressInfo in order.addresses) {
        params.add(HttpRequest.KeyValuePair("", addressInfo.forDriver))
        val lon = String.format("%.6f", addressInfo.lon).replace(',', '.')
        val lat = String.format("%.6f", addressInfo.lat).replace(',', '.')
        params.add(HttpRequest.KeyValuePair("lonlat[]", "$lon;$lat"))
    }
    // Always asks the server to skip route geometry; only figures are needed here.
    params.add(HttpRequest.KeyValuePair("no_route", "1"))

    HttpRequest("$host/ajax/get_distance.php", "POST", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(null, null)
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {
            val distance = if (result.has("distance")) result.getDouble("distance") else 0.0
            val distance_suburb = if (result.has("distance_suburb")) result.getDouble("distance_suburb") else 0.0
            val min_price = if (result.has("min_price")) result.getDouble("min_price") else 0.0
            val rounding = if (result.has("rounding")) result.getString("rounding") else "2"
            val pre_price_rounded = if (result.has("pre_price")) result.getString("pre_price") else ""
            // The unrounded raw values are preferred for computing; without them the display
            // string is parsed, so a pre_price of "250" gives 250.0.
            val pre_price = if (result.has("pre_price_raw")) {
                result.getDouble("pre_price_raw")
            } else if (result.has("pre_price")) {
                result.getString("pre_price").toDouble()
            } else 0.0
            // fix_price_rounded is kept as text for display and may be replaced below when another
            // price source is used.
            var fix_price_rounded = if (result.has("fix_price")) result.getString("fix_price") else ""
            val fix_price = if (result.has("fix_price_raw")) {
                result.getDouble("fix_price_raw")
            } else if (result.has("fix_price")) {
                result.getString("fix_price").toDouble()
            } else 0.0
            // is_zonal is true only for the text "1".
            val is_zonal = result.has("is_zonal") && result.getString("is_zonal") == "1"
            val idle_speed = if (result.has("idle_speed")) result.getDouble("idle_speed") else 0.0
            val idle_start_after_seconds = if (result.has("idle_start_after_seconds")) result.getDouble("idle_start_after_seconds") else 0.0

            // Only addresses with OK or COORDINATES precision count as precise for the finality
            // check.
            var isFinalPrice = false
            var precisionAddressCount = 0
            for (addr in order.addresses) {
                if (addr.precision == CheckAddressResultCode.OK || addr.precision == CheckAddressResultCode.COORDINATES)
                    precisionAddressCount++
            }
            // A zonal tariff is final whenever a fixed price exists. Otherwise the price is final
            // only with at least one precise address, no idle-time charging (idle speed and idle
            // start both 0) and a positive fixed price.
            if (is_zonal) {
                isFinalPrice = fix_price > 0
            } else if (precisionAddressCount > 0 && idle_speed == 0.0 && idle_start_after_seconds == 0.0 && fix_price > 0) {
                isFinalPrice = true
            }
            // Fixed price beats estimate beats minimum price. With fix 0, pre 250.4 and pre text
            // "250", the price is 250.4 and the display text becomes "250".
            var orderPrice = min_price
            if (fix_price > 0) {
                orderPrice = fix_price
            } else if (pre_price > 0) {
                orderPrice = pre_price
                fix_price_rounded = pre_price_rounded
            } else {
                // Falling back to the minimum price clears the display text and clamps negative
                // minimums to 0.
                orderPrice = if (orderPrice > 0) orderPrice else 0.0
                fix_price_rounded = ""
            }
            // check_sum
            val check_sum = if (fix_price > 0 && result.has("")) {
                result.getString("")
            } else if (pre_price > 0 && result.has("")) {
                result.getString("")
            } else {
                ""
            }

            // bonuses
            val bonuses = if (result.has("bonuses")) result.getDouble("bonuses") else null

            // The check value is taken only when a positive fixed or estimated price exists and is
            // empty otherwise, and rounding defaults to "2" when absent. addOrder and editOrder
            // later send this check value together with the price text.
            val distanceInfo = GetDistanceInfo(
                    distance,
                    distance_suburb,
                    orderPrice,
                    fix_price_rounded,
                    isFinalPrice,
                    rounding,
                    check_sum)
            // Bonuses are passed separately and are null when the reply does not mention them.
            callback(distanceInfo, bonuses)
        }
        override fun onStringResult(result: String) {}
    }).start()
}

/**
 * Places a new order with addresses, payment, bonuses, price, time, options and device details.
 * The callback gets the new order id, or null, plus any error text, and a network error gives
 * (null, message).
 */
internal fun addOrder(lang: String, order: Order, pushToken: String, phone: String, dev_id: String,
                      auth_key: String, applicationVersion: String, callback: (orderId: Long?, errorMessage: String?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(8)
    params.add(HttpRequest.KeyValuePair("login", phone))
    params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    params.add(HttpRequest.KeyValuePair("key", auth_key))
    params.add(HttpRequest.KeyValuePair("lang", lang))
    params.add(HttpRequest.KeyValuePair("city_id", order.city_id.toString()))
    params.add(HttpRequest.KeyValuePair("push_token", pushToken))
    // entrance is always sent, even when empty.
    params.add(HttpRequest.KeyValuePair("entrance", order.entrance))
    for (addressInfo in order.addresses) {
        // A COORDINATES-only point sends empty text fields so the server relies on its lonlat[]
        // value. Each address always adds the same set of array parameters so the server can match
        // them by index.
        if (addressInfo.precision != CheckAddressResultCode.COORDINATES) {
            params.add(HttpRequest.KeyValuePair("boundary[]", addressInfo.boundary))
            params.add(HttpRequest.KeyValuePair("city[]", addressInfo.city))
            params.add(HttpRequest.KeyValuePair("street[]", addressInfo.street))
            params.add(HttpRequest.KeyValuePair("house[]", addressInfo.house))
            params.add(HttpRequest.KeyValuePair("title[]", addressInfo.title))
        } else {
            params.add(HttpRequest.KeyValuePair("boundary[]", ""))
            params.add(HttpRequest.KeyValuePair("city[]", ""))
            params.add(HttpRequest.KeyValuePair("street[]", ""))
            params.add(HttpRequest.KeyValuePair("house[]", ""))
            params.add(HttpRequest.KeyValuePair("title[]", ""))
        }
        // Precision goes out as its rawValue integer, so the server knows how reliable each point
        // is.
        params.add(HttpRequest.KeyValuePair("precision[]", addressInfo.precision.rawValue.toString()))
        params.add(HttpRequest.KeyValuePair("", addressInfo.forDriver))
        // Coordinates here use Double.toString, which writes full precision with a dot, rather
        // than the "%.6f" form of getPriceInfo.
        params.add(HttpRequest.KeyValuePair("lonlat[]", "${addressInfo.lon};${addressInfo.lat}"))
    }
    if (order.paymentInfo.type == PaymentType.ACCOUNT) {
        params.add(HttpRequest.KeyValuePair("payment_type", order.paymentInfo.type.toString()))
        params.add(HttpRequest.KeyValuePair("cashless_account_id", order.paymentInfo.cashlessInfo?.id.toString()))
    }
    // The OPTION payment kind is not sent as such: the order is sent as cash, and the option's id
    // is appended to car_option[] further down.
    if (order.paymentInfo.type != PaymentType.OPTION)
        params.add(HttpRequest.KeyValuePair("payment_type", order.paymentInfo.type.toString()))
    else
        params.add(HttpRequest.KeyValuePair("payment_type", PaymentType.CASH.toString()))
    // card_binding_id is always present and empty when no card is attached.
    params.add(HttpRequest.KeyValuePair("card_binding_id", order.paymentInfo.cardInfo?.id ?: ""))
    // Bonuses and delta price are formatted with two decimals, so 12.5 becomes "12.50" in a locale
    // that uses a dot.
    params.add(HttpRequest.KeyValuePair("bonuses", String.format(Locale.getDefault(), "%.2f", order.useBonuses)))
    params.add(HttpRequest.KeyValuePair("delta_price",  String.format(Locale.getDefault(), "%.2f", order.deltaPrice)))
    // The price goes out only when positive, under fix_price if the quote was final and pre_price
    // otherwise, always as the display text from getPriceInfo. The check value is sent whenever a
    // quote exists.
    if (order.distanceInfo != null) {
        if (order.distanceInfo!!.price > 0) {
            params.add(HttpRequest.KeyValuePair(if (order.distanceInfo!!.isFinalPrice) "fix_price" else "pre_price", order.distanceInfo!!.fixPriceStr))
        }
        params.add(HttpRequest.KeyValuePair(if (order.distanceInfo!!.isFinalPrice) "" else "", order.distanceInfo!!.checkSum))
    }

    // Same date encoding as getPriceInfo: zeros for now, and a month one higher than stored.
    val rideTime = order.rideTime
    if (rideTime.isNow) {
        params.add(HttpRequest.KeyValuePair("year", "0"))
        params.add(HttpRequest.KeyValuePair("month", "0"))
        params.add(HttpRequest.KeyValuePair("day", "0"))
        params.add(HttpRequest.KeyValuePair("hour", "0"))
        params.add(HttpRequest.KeyValuePair("minute", "0"))
    } else {
        params.add(HttpRequest.KeyValuePair("year", rideTime.year.toString()))
        params.add(HttpRequest.KeyValuePair("month", (rideTime.month + 1).toString()))
        params.add(HttpRequest.KeyValuePair("day", rideTime.day.toString()))
        params.add(HttpRequest.KeyValuePair("hour", rideTime.hour.toString()))
        params.add(HttpRequest.KeyValuePair("minute", rideTime.minute.toString()))
    }
    // Each option is sent by its external id as a repeated car_option[] parameter.
    for (option in order.car_options)
        params.add(HttpRequest.KeyValuePair("car_option[]", option.extern_id.toString()))
    if (order.paymentInfo.type == PaymentType.OPTION)
        params.add(HttpRequest.KeyValuePair("car_option[]", order.paymentInfo.optionId.toString()))
    // comment is always sent, even when empty.
    params.add(HttpRequest.KeyValuePair("comment", order.comment))
    params.add(HttpRequest.KeyValuePair("client_version", applicationVersion))
    params.add(HttpRequest.KeyValuePair("client_type", "android"))
    // Device details identify the client platform and model along with the app version.
    params.add(HttpRequest.KeyValuePair("sdk_int", Build.VERSION.SDK_INT.toString()))
    params.add(HttpRequest.KeyValuePair("sdk", Build.VERSION.RELEASE))
    params.add(HttpRequest.KeyValuePair("manufacturer", Build.MANUFACTURER))
    params.add(HttpRequest.KeyValuePair("model", Build.MODEL))
    HttpRequest("$host/ajax/add_order.php", "POST", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(null, message)
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {
            // order_id is read as numeric text; a missing id with an error text is how the server
            // rejects the order.
            val order_id = if (result.has("order_id")) result.getString("order_id").toLong() else null
            val error = if (result.has("error")) result.getString("error") else null
            callback(order_id, error)
        }
        override fun onStringResult(result: String) {}
    }).start()
}

/**
 * Changes an existing order, identified by order.id, with the same address, payment, price, time
 * and option encoding as addOrder. It sends no precision, comment or device fields, and the
 * callback gets only an error text, which is null on success.
 */
internal fun editOrder(lang: String, order: Order, pushToken: String, phone: String, dev_id: String,
                       auth_key: String, callback: (errorMessage: String?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(8)
    params.add(HttpRequest.KeyValuePair("login", phone))
    params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    params.add(HttpRequest.KeyValuePair("key", auth_key))
    params.add(HttpRequest.KeyValuePair("lang", lang))
    params.add(HttpRequest.KeyValuePair("city_id", order.city_id.toString()))
    params.add(HttpRequest.KeyValuePair("push_token", pushToken))
    params.add(HttpRequest.KeyValuePair("order_id", order.id.toString()))
    params.add(HttpRequest.KeyValuePair("entrance", order.entrance))
    // As in addOrder, COORDINATES-only points send empty text fields and keep the order of the
    // array parameters.
    for (addressInfo in order.addresses) {
        if (addressInfo.precision != CheckAddressResultCode.COORDINATES) {
            params.add(HttpRequest.KeyValuePair("boundary[]", addressInfo.boundary))
            params.add(HttpRequest.KeyValuePair("city[]", addressInfo.city))
            params.add(HttpRequest.KeyValuePair("street[]", addressInfo.street))
            params.add(HttpRequest.KeyValuePair("house[]", addressInfo.house))
            params.add(HttpRequest.KeyValuePair("title[]", addressInfo.title))
        } else {
            params.add(HttpRequest.KeyValuePair("boundary[]", ""))
            params.add(HttpRequest.KeyValuePair("city[]", ""))
            params.add(HttpRequest.KeyValuePair("street[]", ""))
            params.add(HttpRequest.KeyValuePair("house[]", ""))
            params.add(HttpRequest.KeyValuePair("title[]", ""))
        }
        params.add(HttpRequest.KeyValuePair("", addressInfo.forDriver))
        params.add(HttpRequest.KeyValuePair("lonlat[]", "${addressInfo.lon};${addressInfo.lat}"))
    }
    if (order.paymentInfo.type == PaymentType.ACCOUNT) {
        params.add(HttpRequest.KeyValuePair("payment_type", order.paymentInfo.type.toString()))
        params.add(HttpRequest.KeyValuePair("cashless_account_id", order.paymentInfo.cashlessInfo?.id.toString()))
    }
    if (order.paymentInfo.type != PaymentType.OPTION)
        params.add(HttpRequest.KeyValuePair("payment_type", order.paymentInfo.type.toString()))
    else
        params.add(HttpRequest.KeyValuePair("payment_type", PaymentType.CASH.toString()))
    params.add(HttpRequest.KeyValuePair("card_binding_id", order.paymentInfo.cardInfo?.id ?: ""))
    params.add(HttpRequest.KeyValuePair("bonuses", String.format(Locale.getDefault(), "%.2f", order.useBonuses)))
    params.add(HttpRequest.KeyValuePair("delta_price",  String.format(Locale.getDefault(), "%.2f", order.deltaPrice)))
    // The price, when positive, is always sent under fix_price here, whether or not the quote was
    // final, and the check value is sent whenever a quote exists.
    if (order.distanceInfo != null) {
        if (order.distanceInfo!!.price > 0) {
            params.add(HttpRequest.KeyValuePair("fix_price", order.distanceInfo!!.fixPriceStr))
        }
        params.add(HttpRequest.KeyValuePair("", order.distanceInfo!!.checkSum))
    }

    // Same date encoding as addOrder and getPriceInfo.
    val rideTime = order.rideTime
    if (rideTime.isNow) {
        params.add(HttpRequest.KeyValuePair("year", "0"))
        params.add(HttpRequest.KeyValuePair("month", "0"))
        params.add(HttpRequest.KeyValuePair("day", "0"))
        params.add(HttpRequest.KeyValuePair("hour", "0"))
        params.add(HttpRequest.KeyValuePair("minute", "0"))
    } else {
        params.add(HttpRequest.KeyValuePair("year", rideTime.year.toString()))
        params.add(HttpRequest.KeyValuePair("month", (rideTime.month + 1).toString()))
        params.add(HttpRequest.KeyValuePair("day", rideTime.day.toString()))
        params.add(HttpRequest.KeyValuePair("hour", rideTime.hour.toString()))
        params.add(HttpRequest.KeyValuePair("minute", rideTime.minute.toString()))
    }
    for (option in order.car_options)
        params.add(HttpRequest.KeyValuePair("car_option[]", option.extern_id.toString()))
    if (order.paymentInfo.type == PaymentType.OPTION)
        params.add(HttpRequest.KeyValuePair("car_option[]", order.paymentInfo.optionId.toString()))

    HttpRequest("$host/ajax/edit_order.php", "POST", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(message)
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {
            // Only the presence of an error key marks failure; any other reply counts as success.
            val error = if (result.has("error")) result.getString("error") else null
            callback(error)
        }
        override fun onStringResult(result: String) {}
    }).start()
}

/**
 * Reports the handling of a push notification for an order and ignores the answer. No callback
 * exists, and every outcome, including network errors, is silently dropped.
 */
internal fun updatePushStatus(lang: String, orderId: String, notificationType: String,
                               phone: String, dev_id: String, auth_key: String) {
    val params = ArrayList<HttpRequest.KeyValuePair>(8)
    params.add(HttpRequest.KeyValuePair("login", phone))
    params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    params.add(HttpRequest.KeyValuePair("key", auth_key))
    params.add(HttpRequest.KeyValuePair("lang", lang))
    params.add(HttpRequest.KeyValuePair("order_id", orderId))
    params.add(HttpRequest.KeyValuePair("type", notificationType))
    HttpRequest("$host/ajax/push_status.php", "POST", params, HttpRequest.RequestType.String, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {}
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {}
        override fun onStringResult(result: String) {}
    }).start()
}

/**
 * Cancels an order by id. The callback gets the server's error text and optional numeric error
 * code, both null on success, or (message, null) on a network error.
 */
internal fun cancelOrder(lang: String, order_id: Long, phone: String, dev_id: String, auth_key: String, callback: (error: String?, error_code: Int?) -> Unit) {
    val params = ArrayList<HttpRequest.KeyValuePair>(8)
    params.add(HttpRequest.KeyValuePair("login", phone))
    params.add(HttpRequest.KeyValuePair("dev_id", dev_id))
    params.add(HttpRequest.KeyValuePair("key", auth_key))
    params.add(HttpRequest.KeyValuePair("lang", lang))
    params.add(HttpRequest.KeyValuePair("", order_id.toString() ))
    HttpRequest("$host/ajax/cancel_order.php", "POST", params, HttpRequest.RequestType.Json, object : HttpRequest.Callbacks {
        override fun onCheck(available: Boolean) {}
        override fun onError(message: String) {
            callback(message, null)
        }
        override fun onImage(image: Bitmap) {}
        override fun onJSONResult(result: JSONObject) {
            val error = if (result.has("error")) result.getString("error") else null
            // error_code is optional and parsed from text, so a reply with only an error text
            // leaves the code null.
            val error_code = if (result.has("error_code")) result.getString("error_code").toInt() else null
            callback(error, error_code)
        }
        override fun onStringResult(result: String) {}
    }).start()
}

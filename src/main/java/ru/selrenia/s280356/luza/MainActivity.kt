/*
 * Runs the app's single screen. It loads the saved account, city configuration and orders from
 * shared preferences, keeps them in fields that fragments reach through this activity, and writes
 * them back on pause. Pages in the main content area are fragments pushed onto the fragment back
 * stack and also onto a deque of fragment instances, which the code reads to learn which page is
 * on top, so pushes and pops update both. The active-order count selects one of three navigation
 * modes, and the page stack is rebuilt when the count moves between none, one and many. Location
 * fixes, window insets, account refreshes and city changes reach other screens through callback
 * managers, and a bottom sheet and a circular-reveal menu are drawn over the content.
 */
package ru.selrenia.s280356.luza

import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.transition.AutoTransition
import android.transition.Fade
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
import androidx.lifecycle.Lifecycle
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.google.android.gms.common.ConnectionResult.SUCCESS
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.circularreveal.CircularRevealCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import java.io.File
import java.lang.reflect.Type

import kotlin.collections.ArrayDeque
import kotlin.math.max
import kotlin.math.sqrt

import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController

import ru.selrenia.s280356.luza.databinding.ActivityMainBinding

/**
 * Request codes. LOCATION and the two receipt codes tag runtime permission requests and are
 * matched in onRequestPermissionsResult, and ENABLE_GPS_ACTIVITY tags the location-settings
 * resolution matched in onActivityResult, so the four values must stay distinct.
 */
const val LOCATION = 3
const val WRITE_EXTERNAL_RECEIPT_SAVE = 4
const val WRITE_EXTERNAL_RECEIPT_SHARE = 5
const val ENABLE_GPS_ACTIVITY = 10

class MainActivity : AppCompatActivity() {
    private var _binding: ActivityMainBinding? = null
    /**
     * Non-null view of the binding. Reading it before onCreate inflates the layout throws because
     * of the non-null assertion.
     */
    internal val binding get() = _binding!!
    /**
     * Assigned in onCreate ahead of the early return taken when the package lookup fails, so
     * onDestroy finds it set on that path too.
     */
    lateinit var connectivityChecker: ConnectivityChecker

    /**
     * True while the circular-reveal menu is open. toggleMainMenu flips it, and onBackPressed
     * closes the menu before doing anything else.
     */
    private var menuShown: Boolean = false

    /**
     * Opened in onCreate, private to the app. Every load and save helper here reads it, so none of
     * them can run earlier in onCreate.
     */
    lateinit var sPref: SharedPreferences

    /**
     * The menu fragment placed in flMenu. The navigation code calls it after a 50 ms delay,
     * passing true while orders are active and false when there are none.
     */
    private var menuFragment: MainMenuFragment? = null

    /**
     * Last known position, or null until a fix arrives. Both platform listeners, the fused
     * callback and tryToEnablePreciseLocationUpdates write it, so the most recent writer wins.
     */
    var currentCoords: Location? = null

    // Состояние экрана
    private var isSystemUIHidden: Boolean = false // показано ли все на весь экран
    private var isBottomSheetShown: Boolean = false // показана ли шторка, чтобы перекрыть отступ от нижней границы экрана
    private var isAccountInfoUpdating: Boolean = false // обновляется ли в данный момент информация об аккаунте

    // Кнопка "Меню" (переключение с гамбургера на крестик и обратно)
    private var isMenuBackgroundShown: Boolean = true
    /**
     * True while the button shows the menu icon. A click then opens the menu; otherwise the click
     * acts as Back.
     */
    private var isMainMenuHamburger: Boolean = true
    /**
     * Each animated icon is recreated by the end callbacks below once its animation finishes.
     * These fields hold the drawable to start next, so every morph begins from a fresh state.
     */
    var menuIconMenuToClose: AnimatedVectorDrawableCompat? = null
    var menuIconCloseToMenu: AnimatedVectorDrawableCompat? = null
    private var menuIconMenuToBack: AnimatedVectorDrawableCompat? = null
    var menuIconBackToMenu: AnimatedVectorDrawableCompat? = null

    private var fusedLocationProviderClient: FusedLocationProviderClient? = null

    /**
     * Cached server configuration, including the city list, the current city and the share
     * message. It is loaded from preferences in onCreate and replaced by RequestTaxiInfoCallback
     * after each fetch.
     */
    var taxiInfo: TaxiInfo? = null
    /**
     * The signed-in account, or null when logged out. saveUserInfo stores it as JSON under
     * USER_INFO.
     */
    var userInfo: UserInfo? = null
    private val gson: Gson = Gson()
    /**
     * Main-thread handler for the delayed UI steps here. RequestTaxiInfoCallback uses it too.
     */
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * Listener registries. The activity walks each manager's list to report account, inset,
     * location and current-city changes.
     */
    val userInfoUpdatesCallbacks: CustomCallbackManager<AccountInfoUpdates> = CustomCallbackManager<AccountInfoUpdates>()
    val offsetsUpdatesCallbacks: CustomCallbackManager<OffsetUpdates> = CustomCallbackManager<OffsetUpdates>()
    val locationUpdatesCallbacks: CustomCallbackManager<LocationUpdates> = CustomCallbackManager<LocationUpdates>()
    val currentCityCallbacks: CustomCallbackManager<CurrentCityUpdates> = CustomCallbackManager<CurrentCityUpdates>()
    /**
     * Set only once an enabled provider was found, so non-null means the platform listeners are
     * registered. removeLocationUpdates clears it.
     */
    private var locationManager: LocationManager? = null
    private var isLocationUpdatesEnabled: Boolean = false
    /**
     * Fused-provider callback. When lastLocation is null, the return inside the lambda leaves
     * onLocationResult, so no listener is notified, although currentCoords has already been
     * overwritten.
     */
    private var fusedLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            currentCoords = locationResult.lastLocation
            locationUpdatesCallbacks.list.forEach { it.onCoordinatesChanged(locationResult.lastLocation ?: return) }
        }
    }
    /**
     * Platform GPS listener. It stores each fix and forwards it to every location listener; the
     * provider status hooks are left empty.
     */
    private var locationListenerGPS: LocationListener = object : LocationListener {
        override fun onLocationChanged(loc: Location) {
            currentCoords = loc
            Log.d("ZT", "Location from common GPS: (lat, lon) ${currentCoords?.longitude}, ${currentCoords?.latitude}")
            locationUpdatesCallbacks.list.forEach { it.onCoordinatesChanged(loc) }
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }
    /**
     * Same as the GPS listener, but for the network provider. Whichever of the two reports last
     * decides currentCoords.
     */
    private var locationListenerNetwork: LocationListener = object : LocationListener {
        override fun onLocationChanged(loc: Location) {
            currentCoords = loc
            Log.d("ZT", "Location from common Network: (lat, lon) ${currentCoords?.longitude}, ${currentCoords?.latitude}")
            locationUpdatesCallbacks.list.forEach { it.onCoordinatesChanged(loc) }
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }


    /**
     * Created in onCreate once the map view exists. It is null before that, hence the safe calls
     * throughout.
     */
    var mainMap: MainMap? = null
        private set

    /**
     * Remembered by toggleBottomOffset so that the insets listener and closeMainBottomSheet
     * reapply the same choice.
     */
    private var useBottomOffset = true

    // Поправка к системному времени, мс
    var timeCorrection: Long = 0
        internal set

    /**
     * The millisecond correction is added before the integer division. For example, a clock of 10
     * 500 ms with a correction of 600 ms gives 11 100 ms, which becomes 11 s.
     */
    fun getTimeWithCorrectionSeconds(): Long {
        return (System.currentTimeMillis() + timeCorrection) / 1000
    }

    // Идентификатор устройства: из аккаунта, а если его нет - ANDROID_ID
    fun getDevID(): String {
        return userInfo?.auth_dev_id
            ?: Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Chooses the most accurate cached fix among the enabled providers. Accuracy is a radius, so
     * the smaller value wins; a GPS fix at 12 m beats a network fix at 40 m. Returns null when
     * there is no manager, no enabled provider or no cached fix.
     */
    private fun getLastLocation(locationManager: LocationManager?): Location? {
        if (locationManager == null) return null
        val providers = locationManager.getProviders(true)
        var bestLocation: Location? = null
        for (provider in providers) {
            val location = locationManager.getLastKnownLocation(provider) ?: continue
            if (bestLocation == null || location.accuracy < bestLocation.accuracy) {
                bestLocation = location
            }
        }
        return bestLocation
    }

    /**
     * Outcomes of tryToEnablePreciseLocationUpdates. They let the caller choose between showing a
     * rationale, a GPS prompt or nothing.
     */
    enum class EnableLocationUpdatesResult {
        OK,
        LOCATION_DISABLED,
        SHOW_WHY,
        GPS_DISABLED,
        PERMISSION_ASKED
    }

    /**
     * When permission is missing, the checks run in this order: show a rationale once, stay quiet
     * when silent is set, then ask. LOCATION is matched in onRequestPermissionsResult. With
     * permission granted and the manager already set, it only refreshes currentCoords, without
     * registering listeners or notifying them.
     */
    fun tryToEnablePreciseLocationUpdates(silent: Boolean, rationale_shown: Boolean): EnableLocationUpdatesResult {
        // Only fine location is checked, so a grant limited to coarse location takes the request
        // path.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) { // Нет разрешения, нужно спросить

            // нужно показать обоснование запроса разрешения
            if (!rationale_shown && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return EnableLocationUpdatesResult.SHOW_WHY
            }
            if (silent)
                return EnableLocationUpdatesResult.LOCATION_DISABLED

            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION)

            return EnableLocationUpdatesResult.PERMISSION_ASKED
        } else {
            // Разрешение есть
            if (locationManager != null) {
                currentCoords = getLastLocation(locationManager)
                return EnableLocationUpdatesResult.OK
            } else {
                // A new manager is fetched only while none is stored. It is kept only if at least
                // one provider is enabled, so GPS_DISABLED leaves nothing registered.
                val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val isGPSProviderEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                val isNetworkProviderEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                if (isGPSProviderEnabled || isNetworkProviderEnabled) {
                    locationManager = lm
                    currentCoords = getLastLocation(locationManager)
                    // Listeners hear the cached fix at once instead of waiting for the first
                    // update.
                    if (currentCoords != null) locationUpdatesCallbacks.list.forEach { it.onCoordinatesChanged(currentCoords!!) }
                    isLocationUpdatesEnabled = true
                    // Both providers are registered with a minimum interval of 1000 ms and a
                    // minimum distance of 10 m. Both listeners write the same currentCoords.
                    locationManager?.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10F, locationListenerNetwork)
                    locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10F, locationListenerGPS)
                    return EnableLocationUpdatesResult.OK
                } else {
                    return EnableLocationUpdatesResult.GPS_DISABLED
                }
            }
        }
    }

    /**
     * Called from onPause. Because locationManager is cleared here, the next
     * tryToEnablePreciseLocationUpdates registers the listeners again instead of only refreshing
     * the coordinates.
     */
    private fun removeLocationUpdates() {
        if (fusedLocationProviderClient != null) {
            fusedLocationProviderClient?.removeLocationUpdates(fusedLocationCallback)
            fusedLocationProviderClient = null
        }
        if (isLocationUpdatesEnabled) {
            locationManager?.removeUpdates(locationListenerGPS)
            locationManager?.removeUpdates(locationListenerNetwork)
            isLocationUpdatesEnabled = false
            locationManager = null
        }
    }

    // Загружает сохраненную в настройках информацию об аккаунте
    private fun loadUserInfo() {
        // When no JSON is stored, the legacy keys are tried instead.
        val json = sPref.getString(USER_INFO, "") ?: ""
        if (json.isEmpty()) {
            loadUserInfoOld()
        } else
            userInfo = gson.fromJson(json, UserInfo::class.java)
    }

    // Для обратной совместимости: загрузить старый формат сохраненной информации об
    // аккаунте, сохранить в новом формате, и очистить старый
    private fun loadUserInfoOld() {
        // If either the legacy phone or the legacy key is absent, there is nothing to migrate and
        // the old keys stay where they are. Numeric fields start at zero and the lists start
        // empty.
        val phone = sPref.getString("phone_0", null) ?: return
        val auth_key = sPref.getString("key_0", null) ?: return
        // Called from onCreate before loadTaxiInfo, so taxiInfo is still null there and the
        // currency falls back to RUR.
        val currency = taxiInfo?.cities?.get(0)?.currency ?: Currency.RUR
        // The stored legacy device id is preferred. The getDevID fallback returns ANDROID_ID here,
        // since userInfo is still null during onCreate.
        userInfo = UserInfo(phone, 0F, 0F, auth_key, sPref.getString("dev_id_0", null) ?: getDevID(),
            arrayListOf(), arrayListOf(), "", currency, arrayListOf())
        // The record is written in the new format before the legacy keys are removed.
        saveUserInfo()
        val e = sPref.edit()
        e.remove("phone_0")
        e.remove("key_0")
        e.remove("dev_id_0")
        e.apply()
    }

    // Сохраняет данные вошедшего пользователя и продолжает действие, с которого начался вход
    fun userAuthorized(uInfo: UserInfo) {
        userInfo = uInfo
        saveUserInfo()
        // Refreshes the balance and cards in the background, and closes the login sheet before
        // resuming the action that asked for login.
        updateUserInfoFromServer()
        closeMainBottomSheet()
        // loginOrigin is set by showLoginDialog. Each branch acts only if the page that started
        // the login is still on top of the deque; for example, ORDER_TAXI places the order only
        // when FragmentNewOrderSecond is last.
        when (loginOrigin) {
            LoginOrigins.ADD_CARD -> {
                if (currentMainFragment.lastOrNull() is FragmentChoosePayment) showAddNewCardDialog()
            }
            LoginOrigins.ORDER_TAXI -> {
                (currentMainFragment.lastOrNull() as? FragmentNewOrderSecond)?.placeOrder()
            }
            LoginOrigins.HISTORY -> {
                (currentMainFragment.lastOrNull() as? FragmentOrders)?.updateList()
            }
            else -> {}
        }
    }

    /**
     * Stores the payment as JSON. getFirstValidPayment reads it back first on the next call.
     */
    fun saveDefaultPayment(paymentInfo: PaymentInfo) {
        val json = gson.toJson(paymentInfo)
        val e = sPref.edit()
        e.putString(DEFAULT_PAYMENT_INFO, json)
        e.apply()
    }

    /**
     * Missing or unparsable JSON yields an UNSPECIFIED payment, which getFirstValidPayment treats
     * as having no stored default.
     */
    private fun loadDefaultPayment(): PaymentInfo {
        val json = sPref.getString(DEFAULT_PAYMENT_INFO, null) ?: return PaymentInfo(PaymentType.UNSPECIFIED, null, null, 0)
        return try {
            gson.fromJson(json, PaymentInfo::class.java)
        } catch (e: JsonSyntaxException) {
            PaymentInfo(PaymentType.UNSPECIFIED, null, null, 0)
        }
    }

    /**
    Проверить, можно ли использовать этот платеж в текущем городе, то есть
    1) если это "Карта", есть ли она в этом аккаунте, и действительна ли она
    2) если это "Опция", есть ли она в списке действующих опций для данного города
    */
    private fun checkIfPaymentValid(paymentInfo: PaymentInfo): Boolean {
        if (paymentInfo.type == PaymentType.UNSPECIFIED) return false
        // Without city data nothing can be checked, so the payment is accepted.
        val city = taxiInfo?.currentCityInfo ?: return true
        val cards: ArrayList<CardInfo>? = userInfo?.cards
        // OPTION payments skip the city's payment-type list because they are checked against car
        // options further down.
        if (paymentInfo.type != PaymentType.OPTION && !city.payment_types.contains(paymentInfo.type)) return false
        if (paymentInfo.type == PaymentType.CARD) {
            val card = paymentInfo.cardInfo
            if (cards == null) return false
            // A CARD payment with no card object passes as long as the account has a card list.
            // One that names a card needs a non-expired card with the same id, so a card that has
            // since expired fails.
            if (card != null && cards.find { it.id == card.id && !it.isExpired } == null) return false
        }
        if (paymentInfo.type == PaymentType.OPTION) {
            // The option must exist in the current city and be flagged as a payment option; a
            // matching id on a plain car option is not enough.
            val valid = city.car_options.find { it.is_payment && it.extern_id == paymentInfo.optionId } != null
            if (!valid) return false
        }
        return true
    }

    /**
     * Tries the stored default first. Otherwise it falls through cash, account, the first
     * non-expired card, then the first payment car option; a city offering CARD and OPTION with no
     * usable card ends with OPTION. The fallback is saved only when a stored default existed but
     * was no longer valid.
     */
    fun getFirstValidPayment(): PaymentInfo {
        var defaultPayment = loadDefaultPayment()
        var save = false
        if (defaultPayment.type != PaymentType.UNSPECIFIED) {
            if (checkIfPaymentValid(defaultPayment)) return defaultPayment
            else
                save = true
        }
        // These early returns skip the save, even when the stored default was found invalid.
        val tInfo = taxiInfo ?: return PaymentInfo.unspecified()
        val city = tInfo.currentCityInfo ?: return PaymentInfo.unspecified()
        val cards: ArrayList<CardInfo>? = userInfo?.cards
        defaultPayment = PaymentInfo.unspecified()

        if (city.payment_types.contains(PaymentType.CASH)) {
            defaultPayment = PaymentInfo(PaymentType.CASH, null, null, 0)
        } else if (city.payment_types.contains(PaymentType.ACCOUNT))
            defaultPayment = PaymentInfo(PaymentType.ACCOUNT, null, null, 0)
        else if (city.payment_types.contains(PaymentType.CARD)) {
            val cardInfo = cards?.find { !it.isExpired }
            if (cardInfo != null) {
                defaultPayment = PaymentInfo(PaymentType.CARD, cardInfo, null, 0)
            }
        }

        if (defaultPayment.type == PaymentType.UNSPECIFIED) {
            val option = city.car_options.find { it.is_payment }
            if (option != null) {
                defaultPayment = PaymentInfo(PaymentType.OPTION, null, null, option.extern_id)
            }
        }
        if (save) saveDefaultPayment(defaultPayment)
        return defaultPayment
    }

    // Обновляет информацию об аккаунте (баланс, бонусы, карты и безналичные авторизации) в фоновом режиме
    fun updateUserInfoFromServer() {
        if (isAccountInfoUpdating) return
        val tInfo = taxiInfo ?: return
        val city_id = tInfo.currentCity
        val phone = userInfo?.phone ?: return
        val auth_key = userInfo?.auth_key ?: return
        val firebase_token = sPref.getString(FIREBASE_TOKEN, "") ?: return
        val lang = getString(R.string.lang)
        // On an error, code 1 signs the user out and other codes are ignored. On success, all five
        // parts must be present, or nothing changes.
        updateAccountInfo(lang, city_id, phone, getDevID(), auth_key, firebase_token) { error, account, bonuses, referrer, cards, cashless, code ->
            if (error != null) {
                if (code == 1) logoutUser()
            } else {
                if (userInfo != null && account != null && bonuses != null && referrer != null && cards != null && cashless != null) {
                    userInfo!!.account = account
                    userInfo!!.bonuses = bonuses
                    userInfo!!.cards = cards
                    userInfo!!.cashless = cashless
                    userInfo!!.referrer = referrer
                    // New card data can invalidate the draft's payment, for example when its card
                    // has expired. In that case the payment is replaced, the user is told and the
                    // draft is saved.
                    val order = loadOrderInfo(0)
                    if (order != null && order.paymentInfo.type != PaymentType.UNSPECIFIED)  {
                        if (!checkIfPaymentValid(order.paymentInfo)) {
                            order.paymentInfo = getFirstValidPayment()
                            val message = getString(R.string.payment_type_reset_info)
                            showBottomDialog("", message, "", null, "", null, "", null)
                            saveOrderInfo(order)
                        }
                    }
                    // Listeners receive the account only after a complete, successful update.
                    userInfoUpdatesCallbacks.list.forEach { it.onAccountInfoUpdate(userInfo) }
                }
            }
        }
    }

    // Logout
    fun logoutUser() {
        // Clearing userInfo first makes saveUserInfo remove the stored record. It also makes
        // checkIfPaymentValid reject CARD payments, since there are no cards left to match.
        userInfo = null
        saveUserInfo()
        closeMainBottomSheet()
        // Active orders belong to the account, so they are dropped from memory. The stored copy is
        // overwritten by the next saveActiveOrders, for example in onPause.
        activeOrders.clear()
        val order = loadOrderInfo(0)
        if (order != null) {
            order.useBonuses = 0F
            if (order.paymentInfo.type != PaymentType.UNSPECIFIED) {
                if (!checkIfPaymentValid(order.paymentInfo)) {
                    order.paymentInfo = getFirstValidPayment()
                    // The notice is posted 500 ms later, after closeMainBottomSheet has started
                    // its 400 ms hide animation.
                    handler.postDelayed({
                        val message = getString(R.string.payment_type_reset_info)
                        showBottomDialog("", message, "", null, "", null, "", null)
                    }, 500)
                    saveOrderInfo(order)
                }
            }
        }
        userInfoUpdatesCallbacks.list.forEach { it.onAccountInfoUpdate(userInfo) }
    }

    /**
     * A null account removes the key. loadUserInfo then finds nothing and tries the legacy keys,
     * which the migration has already deleted.
     */
    private fun saveUserInfo() {
        val e = sPref.edit()
        if (userInfo == null)
            e.remove(USER_INFO)
        else
            e.putString(USER_INFO, gson.toJson(userInfo))
        e.apply()
    }

    /**
     * Returns false when nothing is saved, and onCreate treats that as the very first launch.
     */
    private fun loadTaxiInfo(): Boolean {
        val taxiInfoSaveData = sPref.getString(TAXI_INFO, "") ?: ""
        if (taxiInfoSaveData.isEmpty())
            return false
        taxiInfo = gson.fromJson(taxiInfoSaveData, TaxiInfo::class.java)
        return true
    }

    /**
     * Does nothing while taxiInfo is null. RequestTaxiInfoCallback calls it after each successful
     * fetch.
     */
    internal fun saveTaxiInfo() {
        val tInfo = taxiInfo ?: return
        val e = sPref.edit()
        e.putString(TAXI_INFO, gson.toJson(tInfo))
        e.apply()
    }

    /**
     * Receives whether the fetch returned data. It is called before the activity's state is
     * updated.
     */
    interface RequestTaxiInfoResult {
        fun result(is_ok: Boolean)
    }

    // Обновляет taxi-info в фоновом режиме, и вызывает callback с результатом выполнения операции.
    //
    // При обновлении сохраняет информацию, и оповещает о смене текущего города
    fun requestTaxiInfo(callback: RequestTaxiInfoResult?) {
        // The app's language string is sent with the request, and RequestTaxiInfoCallback applies
        // the response.
        getTaxiInfo(getString(R.string.lang), RequestTaxiInfoCallback(callback, this))
    }

    // Определяет город по координатам и делает его текущим
    fun setCurrentCityByLocation(lon: Double, lat: Double) {
        getCityIdByLocation(lon, lat) {
            // A null id leaves the city unchanged. by_user is false because the change was not
            // made by the user.
            if (it != null) changeCurrentCity(it, false)
        }
    }

    /**
     * Ids that are not in the city list are ignored. Listeners hear only about an actual change,
     * but the map's city id is reassigned either way, and MainMap's setter ignores an equal value.
     */
    fun changeCurrentCity(city_id: Int, by_user: Boolean) {
        val changed = taxiInfo?.currentCity != city_id
        val new_city = taxiInfo?.cities?.find { it.id == city_id }
        if (new_city != null) {
            taxiInfo?.currentCity = city_id
            if (changed) {
                currentCityCallbacks.list.forEach { it.onCurrentCityChange(city_id, by_user) }
            }
            mainMap?.cityId = city_id
        }
    }

    /**
     * Fades the map view over 200 ms, and fillAfter keeps it at the final alpha. Hiding also puts
     * MainMap into disabled mode, which clears its overlays; showing does not restore a map mode
     * by itself.
     */
    fun toggleMap(show: Boolean) {
        val animation = if (show) AlphaAnimation(0f, 1f) else AlphaAnimation(1f, 0f)
        animation.run {
            fillAfter = true
            fillBefore = true
            interpolator = AccelerateInterpolator()
            duration = 200
        }
        binding.mvMap.clearAnimation()
        binding.mvMap.animation = animation
        animation.start()
        if (!show)
            mainMap?.setDisabledMode()
    }

    /**
     * Lets content draw behind translucent status and navigation bars, from then on padded through
     * guidelines by the insets listener. Setting isSystemUIHidden makes that listener apply the
     * status-bar height to the top guide.
     */
    fun hideSystemUI() {
        @Suppress("DEPRECATION")
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        @Suppress("DEPRECATION")
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        WindowCompat.setDecorFitsSystemWindows(window, false)

        isSystemUIHidden = true
        // Uses the last known offsets; the insets listener corrects the guide once real insets
        // arrive.
        binding.gTopGuide.setGuidelineBegin(windowOffsets.top)
    }

    fun toggleMenuButton(show: Boolean) {
        if (show)
            binding.bMenu.showAnimated()
        else binding.bMenu.hideAnimated()
    }

    // Включение/выключение отступа от нижней границы экрана
    fun toggleBottomOffset(use: Boolean) {
        useBottomOffset = use
        // The choice is stored so later inset passes repeat it; false pins the content to the
        // screen bottom.
        binding.gBottomGuide.setGuidelineEnd(if (use) windowOffsets.bottom else 0)
    }

    /**
     * Morphs the hamburger into a back arrow. The background transition does not depend on the
     * icon state, but the icon animates only while it is still a hamburger, so repeated calls do
     * not restart it. When the animation ends, menuToBackCallback prepares the reverse drawable.
     */
    private fun setMenuToBackIcon(change_menu_background: Boolean) {
        if (change_menu_background) {
            (binding.bMenu.background as TransitionDrawable).startTransition(200)
        }
        isMenuBackgroundShown = !change_menu_background
        if (!isMainMenuHamburger) return
        menuIconMenuToBack = AnimatedVectorDrawableCompat.create(this, R.drawable.avd_menu_to_back)
        menuIconMenuToBack?.registerAnimationCallback(menuToBackCallback)
        binding.bMenu.setImageDrawable(menuIconMenuToBack)
        menuIconMenuToBack?.start()
        isMainMenuHamburger = false
        Log.d("ZT", "M->B")
    }

    /**
     * Starts the back-to-menu drawable that menuToBackCallback created when the back animation
     * ended; the safe call skips it if none exists. The background is restored first if a forward
     * transition is pending.
     */
    private fun setMainMenuToHamburger() {
        if (isMainMenuHamburger) return
        if (!isMenuBackgroundShown) {
            (binding.bMenu.background as TransitionDrawable).reverseTransition(200)
            isMenuBackgroundShown = true
        }
        menuIconBackToMenu?.start()
        isMainMenuHamburger = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // osmdroid's base path and tile cache point into app-private files. They are configured
        // before any map view is inflated.
        val basePath = File(applicationContext.filesDir, "osmdroid")
        basePath.setWritable(true)

        Configuration.getInstance().osmdroidBasePath = basePath

        val tileCache = File(applicationContext.filesDir, "osmdroid/tiles")
        Configuration.getInstance().osmdroidTileCache = tileCache

        Configuration.getInstance().userAgentValue = "org.osmdroid.library"

        // Firebase is initialised before the messaging token is requested. The completion listener
        // runs on the main thread after onCreate returns, when sPref is set, and stores the token
        // that updateUserInfoFromServer later sends.
        FirebaseApp.initializeApp(this)
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@OnCompleteListener
            }

            // Get new FCM registration token
            val token = task.result

            sPref.edit().run {
                putString(FIREBASE_TOKEN, token)
                apply()
            }
        })

        // The tile source follows an availability check: the app's own tile server when it
        // answers, the MAPNIK source otherwise. The layout below starts with MAPNIK until the
        // check reports.
        checkOurTileServer() {
            if (it) {
                val newSource = XYTileSource(
                    "TileServer",
                    0, 19, 256, ".png", arrayOf(
                        "http://tiles.maps.example/1/osm-map/"
                    )
                )
                binding.mvMap.setTileSource(newSource)
            }
            else
                binding.mvMap.setTileSource(TileSourceFactory.MAPNIK)
        }

        _binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.mvMap.setTileSource(TileSourceFactory.MAPNIK)
        binding.mvMap.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
        binding.mvMap.setTilesScaledToDpi(true)
        binding.mvMap.setMultiTouchControls(true)
        binding.mvMap.setUseDataConnection(true)
        binding.mvMap.setMaxZoomLevel(19.0)
        binding.mvMap.controller.setZoom(17.0)
        // MainMap observes the activity lifecycle, so it pauses and resumes along with it.
        mainMap = MainMap(binding.mvMap, this, lifecycle)
        // On a fresh start neither a fix nor city data exists yet at this point.
        // setDefaultCoordinates, called by showNewOrderFirst, centres the map later.
        val cc = currentCoords
        if (cc != null) binding.mvMap.controller.setCenter(GeoPoint(cc))
        else
            taxiInfo?.currentCityInfo?.let { binding.mvMap.controller.setCenter(GeoPoint(it.default_lat, it.default_lon)) }

        // Installed before hideSystemUI, so insets dispatched after the switch to edge-to-edge are
        // handled.
        setUpdateOffsetsCallback()

        hideSystemUI()

        sPref = getSharedPreferences("SelreNia", MODE_PRIVATE)


        // Connectivity changes update the shared online flag, and a reconnect also refreshes the
        // account.
        connectivityChecker = ConnectivityChecker(applicationContext, object : ConnectivityChecker.NetworkStatus {
            override fun onDisconnect() {
                online = false
            }

            override fun onConnected() {
                online = true
                updateUserInfoFromServer()
            }

            override fun onManualDisconnect() {
                online = false
            }
        })


        online = connectivityChecker.isConnected

        // The API host comes from the manifest meta-data entry named host. If the package lookup
        // fails, onCreate stops here, leaving no menu and no content page.
        try {
            val ai = this.packageManager.getApplicationInfo(this.packageName, PackageManager.GET_META_DATA)
            host = ai.metaData.get("host") as String
        } catch (e: PackageManager.NameNotFoundException) { return }
        val mainMenu = MainMenuFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.flMenu, mainMenu).commit()

        menuFragment = mainMenu

        // The account must be loaded before the payments below, because getFirstValidPayment
        // checks its cards.
        loadUserInfo()

        // Saved configuration means a returning user. The draft and active orders are restored, a
        // page is chosen, and orders and configuration are then refreshed in the background.
        if (loadTaxiInfo()) {
            taxiInfo?.run { mainMap?.cityId = currentCity
            }

            // The draft is written under new_order in onPause.
            sPref.getString("new_order", null)?.let { newOrder = gson.fromJson(it, Order::class.java) }
            loadActiveOrders()
            // The mode starts as NO_ORDERS, so with no saved orders this call returns without
            // building a page. The explicit choice below covers that case, while one or more
            // orders build their page here.
            updateNavigationState(true)
            if (navigationMode == MainNavigationMode.NO_ORDERS) {
                val new_o = loadOrderInfo(0)
                // Two or more addresses mean pickup and destination are set, so the second step
                // opens.
                if (new_o != null && new_o.addresses.size >= 2)
                    showNewOrderSecond()
                else {
                    showNewOrderFirst()
                }
            }
            updateActiveOrders()
            requestTaxiInfo(null)
        }
        else { // taxiInfo не сохранен, это самый первый старт
            val firstFragment = FirstLoadingFragment()
            // The loading fragment goes into the deque but not onto the back stack.
            // RequestTaxiInfoCallback reveals the menu button and opens the first step once data
            // arrives.
            currentMainFragment.addFirst(firstFragment)
            binding.bMenu.visibility = View.GONE
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, firstFragment).commit()
        }

        if (userInfo != null && online)
            updateUserInfoFromServer()

        // Silent call: it reuses an earlier grant and never shows a dialog.
        tryToEnablePreciseLocationUpdates(true, false)

        // Runs after the restore, so the restored draft gets a payment valid for the loaded
        // account and city.
        newOrder.paymentInfo = getFirstValidPayment()

        menuIconMenuToClose = AnimatedVectorDrawableCompat.create(this, R.drawable.avd_menu_to_close)
        menuIconMenuToClose?.registerAnimationCallback(menuToCloseCallback)
        menuIconCloseToMenu = AnimatedVectorDrawableCompat.create(this, R.drawable.avd_close_to_menu)
        menuIconCloseToMenu?.registerAnimationCallback(closeToMenuCallback)
        binding.bMenu.setImageDrawable(menuIconMenuToClose)

        // The button opens the menu while it shows the hamburger and otherwise behaves like Back.
        binding.bMenu.setOnClickListener {
            if (isMainMenuHamburger) toggleMainMenu()
            else onBackPressed()
        }

        binding.bBottomSheetClose.setOnClickListener {
            closeMainBottomSheet()
        }

        (binding.bMenu.background as TransitionDrawable).isCrossFadeEnabled = true
    }

    /**
     * When the menu-to-close animation ends, a fresh close-to-menu drawable is prepared and shown
     * for the next toggle. closeToMenuCallback does the reverse, so the two callbacks alternate.
     */
    private val menuToCloseCallback: Animatable2Compat.AnimationCallback = object: Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable?) {
            menuIconCloseToMenu = AnimatedVectorDrawableCompat.create(this@MainActivity, R.drawable.avd_close_to_menu)
            menuIconCloseToMenu?.registerAnimationCallback(closeToMenuCallback)
            binding.bMenu.setImageDrawable(menuIconCloseToMenu)
            Log.d("ZT", "M->C")
        }
    }

    private val closeToMenuCallback: Animatable2Compat.AnimationCallback = object: Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable?) {
            menuIconMenuToClose = AnimatedVectorDrawableCompat.create(this@MainActivity, R.drawable.avd_menu_to_close)
            menuIconMenuToClose?.registerAnimationCallback(menuToCloseCallback)
            binding.bMenu.setImageDrawable(menuIconMenuToClose)
            Log.d("ZT", "C->M")
        }
    }

    /**
     * After menu-to-back, the back-to-menu drawable is prepared. It registers closeToMenuCallback,
     * so returning to the hamburger rejoins the menu/close cycle.
     */
    private val menuToBackCallback = object: Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable?) {
            menuIconBackToMenu = AnimatedVectorDrawableCompat.create(this@MainActivity, R.drawable.avd_back_to_menu)
            menuIconBackToMenu?.registerAnimationCallback(closeToMenuCallback)
            binding.bMenu.setImageDrawable(menuIconBackToMenu)
            Log.d("ZT", "B->M")
        }
    }

    /**
     * Derived only in updateNavigationState from the active-order count. The show methods read it
     * to pick icons and Back behaviour.
     */
    var navigationMode: MainNavigationMode = MainNavigationMode.NO_ORDERS

    // В зависимости от количества активных заказов переключает между "Новый заказ",
    // "Мои заказы" и "Заказ #"
    // Если show_main == true, то показывается окно "Новый заказ", "Мои заказы" или "Заказ #"
    // Если false, то окно остается на том же состоянии, в сложных случаях сбрасываясь.
    // Например, если в списке "Мои заказы" был открыт заказ #15 и его количество сократилось до 1,
    // останется открыт заказ #15, а если он единственный, то показывается "Заказ #".
    private fun updateNavigationState(show_main: Boolean) {
        val oldState = navigationMode
        navigationMode = if (activeOrders.isEmpty()) MainNavigationMode.NO_ORDERS
            else if (activeOrders.size == 1) MainNavigationMode.SINGLE_ORDER else MainNavigationMode.MULTIPLE_ORDERS
        // Nothing is rebuilt while the count stays in the same band, for example going from 2
        // orders to 3.
        if (oldState == navigationMode) return

        if (navigationMode == MainNavigationMode.SINGLE_ORDER) {

            // Сохранить текущую страницу (тариф, порядок оплаты, правила, ...), убрать все страницы
            val pageToKeep = currentMainFragment.lastOrNull()
            // Pops the whole back stack and empties the deque before rebuilding, so the two stay
            // in step.
            supportFragmentManager.popBackStack(null, POP_BACK_STACK_INCLUSIVE)
            currentMainFragment.clear()

            val wasSingleOrderMode: Boolean = pageToKeep is FragmentOrder

            if (!wasSingleOrderMode) // "Мои заказы" --> "Заказ #", "Заказ 5" --> "Заказ #"
                showOrder(activeOrders.first(), true)
            else { // "Заказ x" --> "Заказ a"
                val orderFragment = pageToKeep as FragmentOrder
                if (orderFragment.orderShown?.id == activeOrders.first().id) { // обновить текущий заказ, оставаясь в том же экране
                    showOrder(activeOrders.first(), false)
                } else {
                    showOrder(activeOrders.first(), true)
                }
            }
            if (show_main) {
                // отобразить главное меню - "Новый заказ", "Тариф", "Правила" или "Заказ #"
                setMainMenuToHamburger()
            } else {
                // вернуть все, как было
                when (pageToKeep) {
                    is FragmentOrders -> showOrders(false)
                    is FragmentOrder -> {
                        val shownOrder = pageToKeep.orderShown
                        if (shownOrder != null && shownOrder.id != activeOrders.first().id)
                            showOrder(shownOrder, false)
                    }
                    is FragmentRules -> showRules()
                    is FragmentTariffs -> showTariffs()
                    is FragmentNewOrderFirst -> { if (oldState != MainNavigationMode.NO_ORDERS) showNewOrderFirst() }
                    is FragmentNewOrderSecond -> { if (oldState != MainNavigationMode.NO_ORDERS) showNewOrderSecond() }
                    else -> { }
                }
            }
            // Posted 50 ms later. Both order modes pass true; the no-order mode passes false.
            handler.postDelayed({
                menuFragment?.toggleNewOrderItem(true)
            }, 50)
        }

        if (navigationMode == MainNavigationMode.MULTIPLE_ORDERS) {
            val pageToKeep = currentMainFragment.lastOrNull()
            supportFragmentManager.popBackStack(null, POP_BACK_STACK_INCLUSIVE)
            currentMainFragment.clear()
            // show_main controls the list's slide animation. With false, the previous page is
            // stacked back on top of the list.
            showOrders(show_main)
            if (show_main) {
                setMainMenuToHamburger()
            } else {
                // вернуть все, как было
                when (pageToKeep) {
                    is FragmentOrder -> {
                        pageToKeep.orderShown?.run {
                            showOrder(this, false)
                        }
                    }
                    is FragmentRules -> showRules()
                    is FragmentTariffs -> showTariffs()
                    is FragmentNewOrderFirst -> { if (oldState != MainNavigationMode.NO_ORDERS) showNewOrderFirst() }
                    is FragmentNewOrderSecond -> { if (oldState != MainNavigationMode.NO_ORDERS) showNewOrderSecond() }
                    else -> { }
                }
            }
            handler.postDelayed({
                menuFragment?.toggleNewOrderItem(true)
            }, 50)
        }

        if (navigationMode == MainNavigationMode.NO_ORDERS) {
            val pageToKeep = currentMainFragment.lastOrNull()
            supportFragmentManager.popBackStack(null, POP_BACK_STACK_INCLUSIVE)
            currentMainFragment.clear()
            // With no orders left, the draft decides between the first and second step, as in
            // onCreate.
            val new_order_info = loadOrderInfo(0)
            if (new_order_info != null && new_order_info.addresses.size >= 2) {
                showNewOrderSecond()
            } else
                showNewOrderFirst()
            if (show_main) {
                setMainMenuToHamburger()
            } else {
                when (pageToKeep) {
                    is FragmentOrders -> showOrders(false)
                    is FragmentOrder -> {
                        // An order that was open is shown again above the order list.
                        showOrders(false)
                        if (pageToKeep.orderShown != null) showOrder(pageToKeep.orderShown!!, false)
                    }
                    is FragmentRules -> showRules()
                    is FragmentTariffs -> showTariffs()
                    else -> { }
                }
            }
            handler.postDelayed({
                menuFragment?.toggleNewOrderItem(false)
            }, 50)
        }
    }

    /**
     * Replaces the list wholesale, stores it and rebuilds navigation without jumping to the main
     * page, so an open page survives where the new mode allows.
     */
    fun newActiveOrders(orders: ArrayList<Order>) {
        activeOrders.clear()
        activeOrders.addAll(orders)
        saveActiveOrders()
        updateNavigationState(false)

    }

    /**
     * Requests only active orders for the signed-in account. Results that arrive after the
     * activity has left RESUMED are dropped, and a logout flag signs the user out.
     */
    private fun updateActiveOrders() {
        val ui = userInfo ?: return
        getOrders(getString(R.string.lang), ACTIVE_ORDERS_ONLY, ui.phone, ui.auth_dev_id, ui.auth_key) { _, orders, logout ->
            if (!(this@MainActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)))
                return@getOrders
            if (logout) {
                logoutUser()
            } else {
                if (orders != null)
                    newActiveOrders(orders)
            }
        }
    }

    private fun saveActiveOrders() {
        val json = gson.toJson(activeOrders)
        sPref.edit().run {
            putString(ACTIVE_ORDERS, json)
            apply()
        }
    }

    /**
     * Leaves the list untouched when nothing is stored or the JSON is malformed. The anonymous
     * TypeToken subclass keeps the element type for Gson.
     */
    private fun loadActiveOrders() {
        val json = sPref.getString(ACTIVE_ORDERS, "") ?: return
        if (json.isEmpty()) return
        try {
            val myType: Type = object : TypeToken<ArrayList<Order>>() {}.type
            val newOrders: ArrayList<Order> = gson.fromJson(json, myType)
            activeOrders.clear()
            activeOrders.addAll(newOrders)
        } catch (e: JsonSyntaxException) {
        }
    }

    /**
     * Id 0 is the in-memory draft; any other id is looked up among active orders and may give
     * null. The draft itself is returned, not a copy, so edits to it are live before
     * saveOrderInfo.
     */
    fun loadOrderInfo(orderId: Long): Order? {
        if (orderId == 0L) return newOrder
        return activeOrders.find { it.id == orderId }
    }

    /**
     * The draft is replaced in memory and written to preferences in onPause. An active order with
     * an unknown id is dropped silently. Active orders are written to preferences in onPause and
     * wherever saveActiveOrders is called.
     */
    fun saveOrderInfo(order: Order) {
        if (order.id == 0L)  {// Сохранить как новый заказ
            newOrder = order
            return
        }
        // Сохранить как активный заказ
        for (i in activeOrders.indices) {
            if (activeOrders[i].id == order.id) {
                activeOrders[i] = order
                return
            }
        }
    }

    /**
     * Starts a new draft for the current city with a valid payment, records the placed order as
     * active, and rebuilds navigation. Going from 0 orders to 1 switches to SINGLE_ORDER and opens
     * that order.
     */
    fun newOrderCreated(order: Order) {
        newOrder = Order()
        newOrder.paymentInfo = getFirstValidPayment()
        taxiInfo?.run { newOrder.city_id = currentCity }
        activeOrders.add(order)
        saveActiveOrders()
        updateNavigationState(true)
    }

    // Стек фрагментов основной области экрана
    private var currentMainFragment: ArrayDeque<Fragment> = ArrayDeque()

    /**
     * The draft order, identified by id 0.
     */
    private var newOrder: Order = Order()

    /**
     * Orders in progress, stored under ACTIVE_ORDERS. Their count decides navigationMode.
     */
    val activeOrders: ArrayList<Order> = arrayListOf()

    /**
     * System-bar insets last seen by the insets listener. Listeners are told only when a side
     * changes.
     */
    var windowOffsets: Rect = Rect(0, 0, 0, 0)
    /**
     * Keyboard insets, reported to listeners on change and used to lift the bottom sheet.
     */
    var keyboardOffsets: Rect = Rect(0, 0, 0, 0)

    /**
     * Corrected time in seconds of the last Back press on the root page.
     */
    private var exitPressTime: Long = 0

    private var doNotAskToEnableGPS: Boolean = false

    /**
     * Centre of the menu button in its parent's coordinates, used as the origin of the reveal. For
     * example, left 16 and width 48 give x = 40.
     */
    fun getMenuPosition(): Point {
        val x = binding.bMenu.left + binding.bMenu.width / 2
        val y = binding.bMenu.top + binding.bMenu.height / 2
        return Point(x, y)
    }

    /**
     * Reveals or hides the menu panel as a circle grown from the button centre. The radius is the
     * panel diagonal, the longest distance between two points inside it, so the circle covers the
     * panel from any origin; 1080 by 1920 gives 2202.
     */
    internal fun toggleMainMenu() {
        binding.flMenu.clearAnimation()
        val centerX = getMenuPosition().x
        val centerY = getMenuPosition().y
        val finalRadius = sqrt((binding.flMenu.width.toDouble() * binding.flMenu.width.toDouble() +
                binding.flMenu.height.toDouble() * binding.flMenu.height.toDouble())).toInt()

        val anim = if (!menuShown) {
            CircularRevealCompat.createCircularReveal(binding.flMenu, centerX.toFloat(), centerY.toFloat(), 0f, finalRadius.toFloat())
        } else {
            CircularRevealCompat.createCircularReveal(binding.flMenu, centerX.toFloat(), centerY.toFloat(), finalRadius.toFloat(), 0f)
        }

        // Closing: the panel is hidden only when the reveal ends, and the dimmer fades from 0.8 to
        // 0 before becoming invisible.
        if (menuShown) {
            (binding.bMenu.background as TransitionDrawable).reverseTransition(200)
            isMenuBackgroundShown = true
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                }

                override fun onAnimationEnd(p0: Animator) {
                    binding.flMenu.visibility = View.GONE
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                override fun onAnimationRepeat(p0: Animator) {
                }

            })
            menuIconCloseToMenu?.start()
            binding.vMenuBG.clearAnimation()
            val alpha = AlphaAnimation(0.8f, 0.0f)
            alpha.duration = 200
            alpha.setAnimationListener(object: Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {

                }

                override fun onAnimationEnd(p0: Animation?) {
                    binding.vMenuBG.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(p0: Animation?) {

                }
            })
            binding.vMenuBG.animation = alpha
            alpha.start()
        } else {
            (binding.bMenu.background as TransitionDrawable).startTransition(200)
            binding.flMenu.visibility = View.VISIBLE
            menuIconMenuToClose?.start()
            val alpha = AlphaAnimation(0.0f, 0.8f)
            alpha.duration = 200
            binding.vMenuBG.clearAnimation()
            binding.vMenuBG.visibility = View.VISIBLE
            binding.vMenuBG.animation = alpha
            alpha.start()
        }
        anim.start()
        // Flipped after the animations start, so the branches above read the state as it was
        // before the toggle.
        menuShown = !menuShown
    }

    // Настраивает обработчик отступов окна и клавиатуры
    private fun setUpdateOffsetsCallback() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, null)

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            val screen_status_bar = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val screen_navigation_bar = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // Only the status-bar top and the navigation-bar sides feed the offsets, and zero
            // sides stay zero. A 63 px status bar with a 126 px bottom bar gives Rect(0, 63, 0,
            // 126).
            val offsets = Rect(0, screen_status_bar, 0, 0)

            // The top guide moves only while content is drawn behind the status bar.
            if (isSystemUIHidden)
                binding.gTopGuide.setGuidelineBegin(screen_status_bar)
            else
                binding.gTopGuide.setGuidelineBegin(0)

            if (screen_navigation_bar.bottom > 0) {
                offsets.bottom = screen_navigation_bar.bottom
            }
            if (screen_navigation_bar.right > 0) {
                offsets.right = screen_navigation_bar.right
            }
            if (screen_navigation_bar.left > 0) {
                offsets.left = screen_navigation_bar.left
            }

            // Listeners are notified only when at least one side has changed.
            if (windowOffsets.left != offsets.left || windowOffsets.top != offsets.top || windowOffsets.right != offsets.right
                || windowOffsets.bottom != offsets.bottom) {

                windowOffsets = offsets
                offsetsUpdatesCallbacks.list.forEach { it.onOffsetsUpdate(windowOffsets) }
            }

            if (useBottomOffset) binding.gBottomGuide.setGuidelineEnd(offsets.bottom)
            binding.gRightGuide.setGuidelineEnd(offsets.right)
            binding.gLeftGuide.setGuidelineBegin(offsets.left)

            val screen_ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
            val inset_keyboard = Rect(screen_ime.left, screen_ime.top, screen_ime.right, screen_ime.bottom)
            if (inset_keyboard.left != keyboardOffsets.left ||  inset_keyboard.top != keyboardOffsets.top ||
                inset_keyboard.right != keyboardOffsets.right || inset_keyboard.bottom != keyboardOffsets.bottom) {

                keyboardOffsets = inset_keyboard
                offsetsUpdatesCallbacks.list.forEach { it.keyboardOffsetsChanged(keyboardOffsets) }
            }

            // With a sheet open, the bottom guide takes the larger of the keyboard and the
            // navigation bar, so a 800 px keyboard over a 126 px bar gives 800 and the sheet sits
            // above the keyboard.
            if (isBottomSheetShown) {
                binding.gBottomGuide.setGuidelineEnd(max(keyboardOffsets.bottom, windowOffsets.bottom))
            }

            // CONSUMED stops the insets from reaching child views; layout is adjusted only through
            // the guidelines.
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        connectivityChecker.destroy()
    }

    override fun onPause() {
        super.onPause()
        // Stores active orders and the draft before location listeners are removed.
        saveActiveOrders()
        sPref.edit().putString("new_order", gson.toJson(newOrder)).apply()
        removeLocationUpdates()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // ENABLE_GPS_ACTIVITY matches startResolutionForResult below. A refusal stops further
        // prompts that are not forced, for as long as this activity instance lives.
        if (requestCode == ENABLE_GPS_ACTIVITY && resultCode != Activity.RESULT_OK) doNotAskToEnableGPS = true
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // LOCATION matches the permission request in tryToEnablePreciseLocationUpdates. On grant it
        // retries silently, so no second dialog appears.
        if (requestCode == LOCATION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tryToEnablePreciseLocationUpdates(true, false)
            }
        } else if (requestCode == WRITE_EXTERNAL_RECEIPT_SAVE || requestCode == WRITE_EXTERNAL_RECEIPT_SHARE) {
            // These codes are acted on only while an order screen is on top: sharing or saving
            // resumes.
            if (currentMainFragment.lastOrNull() is FragmentOrder && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == WRITE_EXTERNAL_RECEIPT_SHARE)
                    (currentMainFragment.last() as FragmentOrder).onShareClick()
                else
                    (currentMainFragment.last() as FragmentOrder).onSaveClick()
            }
        }
    }

    /**
     * Jumps without animation: to the device fix at zoom 16, otherwise to the current city's
     * default point at zoom 18. Without either, nothing happens.
     */
    private fun setDefaultCoordinates() {
        if (currentCoords != null) mainMap?.moveTo(GeoPoint(currentCoords!!.latitude, currentCoords!!.longitude), 16.0, 0L)
        else {
            taxiInfo?.currentCityInfo?.let { mainMap?.moveTo(GeoPoint(it.default_lat, it.default_lon), 18.0, 0L) }
        }
    }

    /**
     * Pushes the first order step. When orders are already active it is a sub-page, so the icon
     * turns into a back arrow 200 ms later.
     */
    fun showNewOrderFirst() {
        val newOrderFirstFragment = FragmentNewOrderFirst()
        currentMainFragment.addLast(newOrderFirstFragment)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.content_frame, newOrderFirstFragment)
            .addToBackStack("new_order_1")
            .commit()
        setDefaultCoordinates()
        if (navigationMode != MainNavigationMode.NO_ORDERS)
            handler.postDelayed({ setMenuToBackIcon(false) }, 200)
    }

    fun showNewOrderSecond() {
        val newOrderSecondFragment = FragmentNewOrderSecond()

        currentMainFragment.addLast(newOrderSecondFragment)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.content_frame, newOrderSecondFragment)
            .addToBackStack("new_order_2")
            .commit()
        // Shows the map again, since earlier pages may have faded it out.
        toggleMap(true)
    }

    fun showLoginDialog(origin: LoginOrigins) {
        // Remembered so userAuthorized can resume the action that required login.
        loginOrigin = origin
        val frag = FragmentLogin()
        showBottomSheet(frag, getString(R.string.login_form_title))
    }

    fun showLogoutConfirmation() {
        val frag = FragmentLogoutRequest()
        showBottomSheet(frag, getString(R.string.logout_title))
    }

    internal fun showWelcomeDialog(bonuses: String) {
        // Shown only over the first order step and only when no sheet is open, so it never
        // replaces another sheet.
        if (currentMainFragment.lastOrNull() !is FragmentNewOrderFirst) return
        if (isBottomSheetShown) return
        val frag = FragmentWelcomeBonuses.newInstance(bonuses)
        showBottomSheet(frag, getString(R.string.welcome_title))
    }

    fun showAboutDialog() {
        // If a sheet is open, it is closed and the call retried after 550 ms, just after the 400
        // ms close animation.
        if (isBottomSheetShown) { closeMainBottomSheet(); handler.postDelayed({ showAboutDialog() }, 550); return }
        val frag = FragmentAbout()
        showBottomSheet(frag, getString(R.string.about_title))
    }

    fun showAddPromoDialog() {
        if (isBottomSheetShown) { closeMainBottomSheet(); handler.postDelayed({ showAddPromoDialog() }, 550); return }
        val frag = FragmentAddPromo()
        showBottomSheet(frag, getString(R.string.am_enter_promo))
    }

    fun registerFromWelcome() {
        closeMainBottomSheet()
        // Same 550 ms wait, so the login sheet opens after the welcome sheet has slid away.
        handler.postDelayed({ showLoginDialog(LoginOrigins.WELCOME) }, 550)
    }

    internal fun showRequestGPSFragment() {
        showBottomSheet(FragmentAllowGPS(), "")
    }

    fun enableGPS() {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /**
     * With Play services, asks the settings API whether high-accuracy location is on; if the
     * problem can be resolved, the system dialog opens and its result arrives in onActivityResult.
     * Without Play services a bottom sheet is shown instead. Other failure codes are ignored.
     */
    fun showEnableGPSDialog(force_show: Boolean) {
        if (!force_show) {
            // Unforced calls stop after the user has refused once.
            if (doNotAskToEnableGPS) return
        }

        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == SUCCESS) {
            val locationRequest = LocationRequest.create()
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            locationRequest.interval = 10000
            locationRequest.fastestInterval = 500

            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
            builder.setAlwaysShow(true)

            val task: Task<LocationSettingsResponse> = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
            task.addOnSuccessListener(this) {
                // GPS включен
            }
            task.addOnFailureListener(this) { exception ->
                when ((exception as ApiException).statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                        // диалог с системными настройками о включении GPS для получения высокого уровня точности.
                        val resolvable: ResolvableApiException = exception as ResolvableApiException
                        resolvable.startResolutionForResult(this, ENABLE_GPS_ACTIVITY)
                    } catch (sendEx: IntentSender.SendIntentException) {
                        // Игнорировать ошибку
                    }
                }
            }
        } else
            showBottomSheet(FragmentEnableGPS(), "")
    }

    fun showBottomDialog(title: String, message: String, positiveButtonTitle: String, positiveAction: (() -> Unit)?, negativeButtonTitle: String, negativeAction: (() -> Unit)?, neutralButtonTitle: String, neutralAction: (() -> Unit)?) {
        // The title goes to the sheet header; the message, buttons and actions go to the dialog
        // fragment.
        val frag = FragmentBottomDialog(message, positiveButtonTitle, positiveAction, negativeButtonTitle, negativeAction, neutralButtonTitle, neutralAction)
        showBottomSheet(frag, title)
    }

    /**
     * The fragment currently in the sheet. It is removed when the close animation ends.
     */
    private var currentBottomSheetFragment: Fragment? = null

    /**
     * Kept in a field so the runnable can post itself again while the sheet height is still
     * unmeasured.
     */
    private lateinit var translateAnimationRunnable: Runnable

    private fun showBottomSheet(fragmentToShow: Fragment, title: String) {
        // Ignored unless RESUMED, which avoids committing fragment transactions after the state
        // has been saved.
        if (!(this.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)))
            return
        currentBottomSheetFragment = fragmentToShow
        val alpha = AlphaAnimation(0f, 1f)
        alpha.duration = 400
        binding.mainBottomSheetDimmer.visibility = View.VISIBLE
        binding.mainBottomSheetDimmer.animation = alpha
        alpha.start()

        binding.tvBottomSheetTitle.text = title
        // The sheet stays invisible until the runnable knows its height, then slides up from
        // exactly that height over 400 ms.
        binding.groupBottomSheet.visibility = View.INVISIBLE
        supportFragmentManager.beginTransaction().replace(R.id.mainBottomSheetContent, fragmentToShow).commit()

        translateAnimationRunnable = Runnable {
            // Если высота шторки еще не посчитана, повторить попытку позже
            if (binding.mainBottomSheetBackground.measuredHeight == 0)
                handler.postDelayed(translateAnimationRunnable, 50)
            val animation = TranslateAnimation(
                0f,
                0f,
                binding.mainBottomSheetBackground.measuredHeight.toFloat(),
                0f
            )
            animation.duration = 400
            animation.interpolator = AccelerateDecelerateInterpolator()

            binding.mainBottomSheetBackground.clearAnimation()
            binding.mainBottomSheetContent.clearAnimation()
            binding.bBottomSheetClose.clearAnimation()
            binding.tvBottomSheetTitle.clearAnimation()

            binding.mainBottomSheetBackground.animation = animation
            binding.mainBottomSheetContent.animation = animation
            binding.bBottomSheetClose.animation = animation
            binding.tvBottomSheetTitle.animation = animation
            binding.groupBottomSheet.visibility = View.VISIBLE
            animation.start()
        }
        handler.postDelayed(translateAnimationRunnable, 50)
        // Set immediately rather than at the end of the animation, so Back and the insets listener
        // treat the sheet as open at once.
        isBottomSheetShown = true
    }

    fun closeMainBottomSheet() {
        hideKeyboard()
        // Reapplies the normal bottom guide, replacing the keyboard-aware value used while the
        // sheet was open.
        toggleBottomOffset(useBottomOffset)
        val alpha = AlphaAnimation(0.5f, 0f)
        alpha.duration = 400
        alpha.interpolator = AccelerateDecelerateInterpolator()
        alpha.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                binding.mainBottomSheetDimmer.visibility = View.GONE
            }

            override fun onAnimationRepeat(p0: Animation?) {

            }
        })
        binding.mainBottomSheetDimmer.visibility = View.VISIBLE
        binding.mainBottomSheetDimmer.animation = alpha

        val animation = TranslateAnimation(
            0f,
            0f,
            0f,
            binding.mainBottomSheetBackground.measuredHeight.toFloat()
        )
        animation.duration = 400
        animation.fillBefore = true
        animation.interpolator = AccelerateDecelerateInterpolator()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {

            }

            // Removes the sheet fragment only if the fragment manager still holds it, then hides
            // the group.
            override fun onAnimationEnd(p0: Animation?) {
                if (currentBottomSheetFragment != null) {
                    for (frag in supportFragmentManager.fragments) {
                        if (currentBottomSheetFragment == frag) {
                            supportFragmentManager.beginTransaction().remove(currentBottomSheetFragment!!).commit()
                        }
                    }
                }
                binding.groupBottomSheet.visibility = View.GONE
            }

            override fun onAnimationRepeat(p0: Animation?) {

            }
        })
        binding.mainBottomSheetBackground.clearAnimation()
        binding.mainBottomSheetContent.clearAnimation()
        binding.bBottomSheetClose.clearAnimation()
        binding.tvBottomSheetTitle.clearAnimation()

        binding.mainBottomSheetBackground.animation = animation
        binding.mainBottomSheetContent.animation = animation
        binding.bBottomSheetClose.animation = animation
        binding.tvBottomSheetTitle.animation = animation
        animation.start()
        // Cleared at once, so a new sheet can be requested while this one is still sliding down.
        isBottomSheetShown = false
    }
    
    fun showOrders(with_animation: Boolean) {
        // Запрещается открывать несколько окон "Мои заказы" сразу
        val ordersCount = currentMainFragment.count { it is FragmentOrders }
        // An existing list is brought to the top instead of creating a second one: pages above it
        // are popped from both stacks. Order list, then order, pops the order.
        if (ordersCount > 0) {
            while (true) {
                if (currentMainFragment.lastOrNull() is FragmentOrders) break
                supportFragmentManager.popBackStack()
                currentMainFragment.removeLast()
            }
            return
        }
        val ordersFragment = FragmentOrders()
        ordersFragment.withAnimation = with_animation
        currentMainFragment.addLast(ordersFragment)
        val transaction = supportFragmentManager.beginTransaction()
        if (with_animation) {
            transaction.setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        }
        transaction.replace(R.id.content_frame, ordersFragment)
            .addToBackStack("orders")
            .commit()
        // In multiple-order mode the list is the root page and keeps the hamburger; otherwise it
        // is a sub-page.
        if (navigationMode != MainNavigationMode.MULTIPLE_ORDERS)
            handler.postDelayed({ setMenuToBackIcon(false) }, 200)
    }

    fun showOrder(order: Order, with_animation: Boolean) {
        // Opening the only order from the list just goes Back, because in this mode that order is
        // the page underneath the list.
        if (navigationMode == MainNavigationMode.SINGLE_ORDER) { // если открыт список заказов, а этот заказ единственный, то вернуться назад
            if (currentMainFragment.isNotEmpty() && currentMainFragment.lastOrNull() is FragmentOrders) {
                if (this.activeOrders.first().id == order.id) {
                    onBackPressed()
                    return
                }
            }
        }

        val orderFragment = FragmentOrder()
        orderFragment.orderShown = order
        currentMainFragment.addLast(orderFragment)
        val transaction = supportFragmentManager.beginTransaction()
        if (with_animation) {
            transaction.setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        }
        transaction.replace(R.id.content_frame, orderFragment)
            .addToBackStack("order")
            .commit()
        // Outside single-order mode the order is a sub-page, so the icon becomes a back arrow and
        // the button background changes too.
        if (navigationMode != MainNavigationMode.SINGLE_ORDER)
            handler.postDelayed({ setMenuToBackIcon(true) }, 200)
    }

    fun showRules() {
        // Hides the map, slides the rules in and forces the bottom offset on, like the other
        // full-screen pages.
        toggleMap(false)
        val fragm = FragmentRules()
        currentMainFragment.addLast(fragm)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            .replace(R.id.content_frame, fragm)
            .addToBackStack("rules")
            .commit()
        handler.postDelayed({ setMenuToBackIcon(true) }, 200)
        toggleBottomOffset(true)
    }

    fun showTariffs() {
        // Same sequence as showRules, for the tariff list.
        toggleMap(false)
        val fragm = FragmentTariffs()

        currentMainFragment.addLast(fragm)

        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            .replace(R.id.content_frame, fragm)
            .addToBackStack("tariffs")
            .commit()
        handler.postDelayed({ setMenuToBackIcon(true) }, 200)
        toggleBottomOffset(true)
    }

    fun showNewOrderOptions(order_id: Long) {
        val order = loadOrderInfo(order_id) ?: return
        // Uses the order's own city, which may differ from the current one. Nothing opens if the
        // order or its city is unknown. The order id travels in the fragment arguments under
        // ORDER_ID.
        val city = taxiInfo?.cities?.find { it.id == order.city_id }
        if (city != null) {
            val fragm = FragmentOrderOptions(order, city.car_options, city.currency)
            val args = Bundle()
            args.putLong(ORDER_ID, order_id)
            fragm.arguments = args

            currentMainFragment.addLast(fragm)

            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out,
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                .replace(R.id.content_frame, fragm)
                .addToBackStack("options")
                .commit()

            toggleMap(false)
            toggleBottomOffset(true)

            handler.postDelayed({ setMenuToBackIcon(true) }, 200)
        }
    }

    fun showOrderChoosePayment(order_id: Long) {
        val order = loadOrderInfo(order_id) ?: return
        // Same checks as showNewOrderOptions. Only the order id is passed; the fragment receives
        // no city data.
        val city_found: Boolean = taxiInfo?.cities?.find { it.id == order.city_id } != null
        if (city_found) {
            val fragment_choose_payment = FragmentChoosePayment()
            currentMainFragment.addLast(fragment_choose_payment)
            val args = Bundle()
            args.putLong(ORDER_ID, order_id)
            fragment_choose_payment.arguments = args

            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out,
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                .replace(R.id.content_frame, fragment_choose_payment)
                .addToBackStack("choose_payment")
                .commit()

            toggleMap(false)
            toggleBottomOffset(true)

            handler.postDelayed({setMenuToBackIcon(true)}, 200)
        }
    }

    fun showAddNewCardDialog() {
        // No icon change or map fade here. onBackPressed treats the add_card entry separately and
        // refreshes the account 3 s after it closes.
        val addCard = FragmentAddCard()

        currentMainFragment.addLast(addCard)

        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            .replace(R.id.content_frame, addCard)
            .addToBackStack("add_card")
            .commit()
    }

    fun hideKeyboard() {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = currentFocus
        // Если фокуса нет, скрывать нечего
        if (view == null)
            return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Defaults to the main menu until showLoginDialog records a specific origin.
     */
    private var loginOrigin = LoginOrigins.MAIN_MENU

    /**
     * Checks run in order: close the menu and carry on, close a sheet and stop, then act on the
     * top back-stack entry by its name.
     */
    override fun onBackPressed() {
        if (menuShown) {
            toggleMainMenu()
        }

        if (isBottomSheetShown) {
            closeMainBottomSheet()
            return
        }

        // Index of the top entry. With an empty stack, Back does nothing.
        val last = supportFragmentManager.backStackEntryCount-1
        if (last < 0) return

        val ent = supportFragmentManager.getBackStackEntryAt(last)
        val entryName = ent.name

        // The add-card page pops without the usual steps, and the account refresh 3 s later brings
        // in the card list.
        if (entryName == "add_card") {
            supportFragmentManager.popBackStack()
            currentMainFragment.removeLast()
            handler.postDelayed({
                updateUserInfoFromServer()
            }, 3000)
        } else if (last > 0) { //Закрытие текущего фрагмента, возврат на предыдущий (если это не первый)
            // animateEnd is called on the pages that define it before the pop.
            val topFragment = currentMainFragment.lastOrNull()
            if (topFragment is FragmentTariffs)
                topFragment.animateEnd()
            else if (topFragment is FragmentRules)
                topFragment.animateEnd()
            else if (topFragment is FragmentOrders)
                topFragment.animateEnd()
            else if (topFragment is FragmentCustomPage)
                topFragment.animateEnd()

            supportFragmentManager.popBackStack()
            currentMainFragment.removeLast()

            // Restores the hamburger when only the root remains after the pop (last was 1), or
            // when a NO_ORDERS sub-page is left.
            if (last == 1 || (navigationMode == MainNavigationMode.NO_ORDERS &&
                        (entryName == "choose_payment" || entryName == "options" ||
                                entryName == "get_address")))
            {
                setMainMenuToHamburger()
                if (!isMenuBackgroundShown) {
                    (binding.bMenu.background as TransitionDrawable).reverseTransition(100)
                    isMenuBackgroundShown = true
                }
            }

            if (entryName == "new_order_2") {
                if (navigationMode != MainNavigationMode.NO_ORDERS)
                    handler.postDelayed({ setDefaultCoordinates() }, 100)
                val o = loadOrderInfo(0)
                if (o != null) {
                    // Leaving the second step keeps only the draft's first address, so three
                    // addresses become one.
                    o.addresses.subList(1, o.addresses.size).clear()
                    saveOrderInfo(o)
                }
            }
            // Back from the address picker skips the map fade-in.
            if (entryName != "get_address") toggleMap(true)
            hideKeyboard()

        } else if (last == 0) {
            // A second press within 3 corrected seconds finishes the activity. Presses at 100 s
            // and 102 s exit; 100 s and 104 s show the toast again.
            if (this.getTimeWithCorrectionSeconds() - exitPressTime < 3) {
                finish()
            } else {
                Toast.makeText(this@MainActivity, "Нажмите еще раз для выхода", Toast.LENGTH_SHORT).show()
                exitPressTime = this.getTimeWithCorrectionSeconds()
            }
        }
    }


    fun shareApplication() {
        val city = taxiInfo?.currentCityInfo ?: return

        // A paid share needs partner bonuses in the city and a non-empty referrer code. Otherwise
        // the share message, followed by the API host, goes straight to the chooser.
        val paid_share: Boolean = (city.partner_bonuses > 0) && !(userInfo?.referrer ?: "").isEmpty()

        if (paid_share) {
            val frag = FragmentShareDialog()
            showBottomSheet(frag, getString(R.string.share_link_title))
        }
        else {
            taxiInfo?.share_message?.let { shareApplicationIntent(it + "\n" + host + "/") }
        }
    }
    internal fun shareApplicationIntent(share_message: String) {
        // Any exception while starting the chooser is swallowed.
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            shareIntent.putExtra(Intent.EXTRA_TEXT, share_message)
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app_title)))
        } catch (e: Exception) {
            //e: if no resolver activity
        }
    }

    fun showCustomPage(page_id: Int, title: String) {
        // Same page sequence as rules and tariffs, for a server-defined page chosen by id.
        toggleMap(false)
        val frag = FragmentCustomPage.newInstance(page_id, title)
        currentMainFragment.addLast(frag)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.content_frame, frag)
            .addToBackStack("custom_page")
            .commit()
        handler.postDelayed({ setMenuToBackIcon(true) }, 200)
        toggleBottomOffset(true)
    }

    fun showGetAddressFragment(index: Int, centerMarker: View?, bgView: View?, title: View?, openAppearButton: View?, address: AddressInfo, onSelectCallback: FragmentGetAddress.OnSelectCallback) {
        val transaction = supportFragmentManager.beginTransaction()
        var markerName = ""
        var bgName = ""
        var titleName = ""
        var openAppearButtonName  = ""

        // Shared elements are added only for views that have a transition name. The names, empty
        // when a view is missing, are passed to the fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            markerName = centerMarker?.transitionName ?: ""
            if (centerMarker != null && markerName != "") {
                transaction.addSharedElement(centerMarker, markerName)
            }
            bgName = bgView?.transitionName ?: ""
            if (bgView != null && bgName != "") {
                transaction.addSharedElement(bgView, bgName)
            }
            titleName = title?.transitionName ?: ""
            if (title != null && titleName != "") {
                transaction.addSharedElement(title, titleName)
            }
            openAppearButtonName = openAppearButton?.transitionName ?: ""
            if (openAppearButton != null && openAppearButtonName != "") {
                transaction.addSharedElement(openAppearButton, openAppearButtonName)
            }
        }

        // An address with EMPTY precision at 0,0 has no position yet. It is replaced by the city's
        // default point with COORDINATES precision, or kept as it is without city data.
        val final_address = if (address.precision == CheckAddressResultCode.EMPTY && address.lat == 0.0 && address.lon == 0.0) {
            val cc = taxiInfo?.currentCityInfo
            if (cc != null)
                AddressInfo("", "", "", "", "", "", cc.default_lon, cc.default_lat, CheckAddressResultCode.COORDINATES, 0, "")
            else
                address
        } else address

        val getAddressFragm = FragmentGetAddress.create(index, final_address, onSelectCallback, bgName, titleName, markerName, openAppearButtonName)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val t = AutoTransition()
            t.duration = 500
            getAddressFragm.sharedElementEnterTransition = t
            val fade = Fade()
            fade.duration = 500
            getAddressFragm.enterTransition = fade
            getAddressFragm.exitTransition = fade
        }
        // Index 0 turns nearby cars on in the map's address mode and other indices turn them off.
        // The map padding is reset to none.
        mainMap?.setGetAddressMode(index == 0)
        mainMap?.mapBounds = Rect(0, 0, 0, 0)
        // The original address decides the zoom: 14 when it can be clarified, 18 otherwise.
        val zoom = if (address.canBeClarified) 14.0 else 18.0
        mainMap?.moveTo(GeoPoint(final_address.lat, final_address.lon), zoom, 500)
        currentMainFragment.addLast(getAddressFragm)
        toggleBottomOffset(true)
        transaction.replace(R.id.content_frame, getAddressFragm).addToBackStack("get_address").commit()
        setMenuToBackIcon(true)
    }

    fun updateUserBonuses(amount: Float) {
        // While logged out the assignment is skipped, but the save still runs and removes nothing
        // new.
        userInfo?.bonuses = amount
        saveUserInfo()
    }

    fun orderNotActiveAnymore(order: Order, no_feedback: Boolean) {
        // Unknown ids are ignored. no_feedback is passed as show_main, so true jumps to the main
        // page for the new count.
        val order_index = activeOrders.indexOfFirst { it.id == order.id }
        if (order_index == -1) return

        activeOrders.removeAt(order_index)
        saveActiveOrders()
        updateNavigationState(no_feedback)
    }

    /**
     * Builds a new draft from an old order's addresses, reversed for a return trip when asked,
     * then makes the second order step the only page.
     */
    fun repeatOrder(order: Order, reverse: Boolean) {
        newOrder = Order()
        newOrder.addresses.addAll(order.addresses)
        for (a in newOrder.addresses) a.deducePrecision()
        newOrder.city_id = order.city_id
        newOrder.paymentInfo = getFirstValidPayment()
        if (reverse) newOrder.addresses.reverse()
        if (navigationMode == MainNavigationMode.NO_ORDERS) {
            // The deque is trimmed by the back-stack count plus one. removeLastOrNull makes extra
            // removals harmless on an empty deque.
            val screensToRemove = 1 + supportFragmentManager.backStackEntryCount
            for (i in 0 until screensToRemove) currentMainFragment.removeLastOrNull()
            supportFragmentManager.popBackStack(null, POP_BACK_STACK_INCLUSIVE)
            showNewOrderSecond()
            if (!isMenuBackgroundShown) {
                (binding.bMenu.background as TransitionDrawable).reverseTransition(100)
                isMenuBackgroundShown = true
            }
            setMainMenuToHamburger()
        } else {
            // With active orders, every entry is popped immediately, one at a time, so the second
            // step lands on an empty stack.
            val screensToRemove = supportFragmentManager.backStackEntryCount
            for (i in 0 until screensToRemove) {
                supportFragmentManager.popBackStackImmediate()
                currentMainFragment.removeLastOrNull()
            }
            showNewOrderSecond()
            if (!isMenuBackgroundShown) {
                (binding.bMenu.background as TransitionDrawable).reverseTransition(100)
                isMenuBackgroundShown = true
            }
        }

    }

    fun showRootView() {
        // Pops synchronously until one entry is left, keeping the deque in step; 4 entries mean 3
        // pops.
        while (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStackImmediate()
            currentMainFragment.removeLast()
        }
        setMainMenuToHamburger()
        if (!isMenuBackgroundShown) {
            (binding.bMenu.background as TransitionDrawable).reverseTransition(100)
            isMenuBackgroundShown = true
        }
    }
}

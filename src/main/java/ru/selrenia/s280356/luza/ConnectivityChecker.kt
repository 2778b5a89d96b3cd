/*
 * Tracks whether the device has network connectivity and tells registered NetworkStatus listeners
 * on the main thread when that changes. The constructor picks the mechanism by API level: the
 * default-network callback from API 24, a callback for internet-capable networks on API 21 to 23,
 * and a connectivity broadcast receiver with an immediate active-network check below 21. All paths
 * lead into onConnect and onDisconnect, which flip isConnected and post notifications only on an
 * actual state change. Call destroy to unregister whatever init installed.
 */
package ru.selrenia.s280356.luza

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.telephony.TelephonyManager
import android.util.Log

class ConnectivityChecker constructor(val context: Context, callback: NetworkStatus? = null) {


    interface NetworkStatus {
        fun onConnected()
        fun onDisconnect()
        fun onManualDisconnect()
    }

    var isConnected: Boolean = false

    /**
     * Snapshots of the Wi-Fi and mobile-data switch states taken at the last connect; onDisconnect
     * compares them with the current states to tell a user switching a radio off from an ordinary
     * loss.
     */
    private var wifiEnabled = isWifiEnabled()
    private var mobileEnabled = isMobileDataEnabled()
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Networks reported available and not yet lost. Below API 24 every network with internet is
     * reported, so the device is offline only when the last of them is lost.
     */
    private val availableNetworks = HashSet<Network>()

    /**
     * Notifications are posted to the context's main looper, so listeners run on the main thread
     * whatever thread the system callback arrives on.
     */
    private val handler = Handler(context.mainLooper)

    private val networkChangedCallbacks = arrayListOf<NetworkStatus>()


    private val networkChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            Log.d("TADRIVER", "Network intent")
            // The extra defaults to false, so a broadcast without it is treated as connected.
            val noConnectivity = intent.getBooleanExtra(
                ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                false
            )
            if (noConnectivity) {
                onDisconnect()
            } else {
                onConnect()
            }


        }
    }

    init {

        if (callback != null) {
            networkChangedCallbacks.add(callback)
        }

        if (Build.VERSION.SDK_INT >= 21) {

            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    availableNetworks.add(network)
                    onConnect()
                }

                override fun onLost(network: Network) {
                    availableNetworks.remove(network)
                    // Reports a disconnect only when the last tracked network is lost; losing one
                    // of two networks keeps the state connected.
                    if (availableNetworks.isEmpty()) onDisconnect()
                }
            }

            val cm =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            if (Build.VERSION.SDK_INT >= 24) {
                cm.registerDefaultNetworkCallback(networkCallback!!)
            } else if (Build.VERSION.SDK_INT >= 21) {
                val builder = NetworkRequest.Builder()
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

                cm.registerNetworkCallback(builder.build(), networkCallback!!)

            }
        }
        // older versions
        else {
            val cm =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val intentFilter = IntentFilter()
            @Suppress("DEPRECATION")
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            context.registerReceiver(networkChangeReceiver, intentFilter)


            // The receiver only reacts to later broadcasts, so the starting state is set here: a
            // non-null active network info counts as connected, null as disconnected.
            cm.activeNetworkInfo?.let {
                onConnect()
            }?:run {
                onDisconnect()
            }
        }
    }

    /**
     * The listener list is guarded by this object's lock, the same lock the posted notification
     * loops take, so an add waits for any running dispatch to finish.
     */
    fun addNetworkCallback(callback: NetworkStatus) {

        synchronized(this) {
            networkChangedCallbacks.add(callback)
        }
    }
    
    fun removeNetworkCallback(callback: NetworkStatus) {
        synchronized(this) {
            networkChangedCallbacks.remove(callback)
        }
    }

    private fun onDisconnect() {

        if (isConnected) {

            isConnected = false

            val wifi = isWifiEnabled()
            val mobile = isMobileDataEnabled()

            // A manual disconnect is reported only when a radio that was on at the last connect is
            // now off, for example wifiEnabled true and isWifiEnabled() now false. The snapshots
            // are then refreshed so the same switch is not reported twice.
            if ((!wifi && wifiEnabled) || (!mobile && mobileEnabled)) {
                wifiEnabled = wifi
                mobileEnabled = mobile
                handler.post {
                    synchronized(this) {
                        for (callback in networkChangedCallbacks) {
                            callback.onManualDisconnect()
                        }
                    }
                }
            }

            // Posted after any onManualDisconnect post, and the handler runs posts in order, so
            // listeners always see onManualDisconnect before onDisconnect.
            handler.post {
                synchronized(this) {
                    for (callback in networkChangedCallbacks) {
                        callback.onDisconnect()
                    }
                }
            }
        }
    }

    /**
     * Notifies onConnected only on a change from false to true, but refreshes the radio snapshots
     * on every call, so each newly available network records which radios were on.
     */
    private fun onConnect() {

        if (!isConnected) {
            isConnected = true

            handler.post {
                synchronized(this) {
                    for (callback in networkChangedCallbacks) {
                        callback.onConnected()
                    }
                }
            }
        }
        wifiEnabled = isWifiEnabled()
        mobileEnabled = isMobileDataEnabled()
    }

    /**
     * Counts mobile data as on only when the SIM is ready and the data state is anything but
     * DATA_DISCONNECTED, so connecting or suspended states also count as on.
     */
    private fun isMobileDataEnabled(): Boolean {
        val tel = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        if (tel.simState == TelephonyManager.SIM_STATE_READY) {
            val state = tel.dataState

            Log.d("TADRIVER", "tel.getDataState() : ${state}")
            if (state != TelephonyManager.DATA_DISCONNECTED) {
                return true
            }
        }
        return false
    }

    private fun isWifiEnabled(): Boolean {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        return wifi.isWifiEnabled
    }

    /**
     * Unregisters the network callback on API 21 and above, the broadcast receiver below that;
     * listeners stay in the list.
     */
    fun destroy() {

        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (Build.VERSION.SDK_INT >= 21) {
            cm.unregisterNetworkCallback(networkCallback!!)
        } else {
            context.unregisterReceiver(networkChangeReceiver)
        }
    }
}

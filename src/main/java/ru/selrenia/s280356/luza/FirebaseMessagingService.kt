/*
 * Handles Firebase Cloud Messaging token refreshes and data messages. On a new token it saves the
 * token in the app's private preferences and, when stored user-info JSON exists, passes the token
 * with that user's phone, device ID and key to updateAccountInfo. A data message carrying both
 * orderId and notificationType becomes a notification that opens MainActivity with the order id,
 * and types "2" and "3" also launch ExternalDialogsActivity. After that it calls updatePushStatus
 * and then broadcasts that the order status changed. Both paths load the manifest "host" metadata
 * into the top-level host value first, and they stop early when the package lookup fails or no
 * user info is stored.
 */
package ru.selrenia.s280356.luza

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    companion object {
        private const val NOTIFICATION_CHANNEL_ID = "ru.selrenia.s280356.luza.notifications"
    }

    /**
     * NotificationChannel exists only from API 26, so onMessageReceived calls this only on O and
     * above; creating a channel whose ID already exists does not add a second one.
     */
    fun createNotificationChannels() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelName: CharSequence = getString(R.string.notifications_channel_name)
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance)
        channel.lightColor = Color.YELLOW
        notificationManager.createNotificationChannel(channel)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // The token is saved before the metadata and user-info checks, so it is kept even when the
        // account update below is skipped.
        val prefs = getSharedPreferences("SelreNia", MODE_PRIVATE)
        val edit = prefs.edit()
        edit.putString(FIREBASE_TOKEN, token)
        edit.apply()

        try {
            // Fills the top-level host value from manifest metadata ahead of updateAccountInfo; if
            // the package cannot be found the method returns without updating the account.
            val app = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            val bundle = app.metaData
            host = bundle["host"] as String
        } catch (e: PackageManager.NameNotFoundException) {
            return
        }

        val gson = Gson()
        // A missing or empty user-info string ends the method, since there is then no phone,
        // device ID or key to send.
        val userInfoJson = prefs.getString(USER_INFO, "") ?: ""
        if (userInfoJson.isEmpty()) {
            return
        }

        try {
            val userInfo = gson.fromJson(userInfoJson, UserInfo::class.java)
            val lang = getString(R.string.lang)
            // The callback discards all seven results, so the outcome is not acted on here;
            // malformed JSON is caught below and silently dropped.
            updateAccountInfo(lang, 0, userInfo.phone, userInfo.auth_dev_id, userInfo.auth_key, token) {_, _, _, _, _, _, _ -> }
        } catch (ignore: JsonSyntaxException) {
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val dataPayload = remoteMessage.data
        // Both keys are required; a message lacking either one is dropped with no notification,
        // dialog or status report.
        val orderId = dataPayload["orderId"] ?: return
        val notificationType = dataPayload["notificationType"] ?: return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels()
        }

        // Create intent that will bring our app to the front, as if it was tapped in the app
        // launcher
        val contentIntent = Intent(this, MainActivity::class.java)

        // Extras
        contentIntent.putExtra("orderId", orderId)

        // The order id doubles as the notification id, so repeat pushes for one order replace its
        // notification; "1523" gives 1523, while a non-numeric or out-of-range id falls back to 1,
        // so all such orders share one slot.
        var notificationId: Int
        try {
            notificationId = orderId.toInt()
        } catch (ignore: Exception) {
            notificationId = 1
        }

        val contentPendingIntent: PendingIntent
        // Using notificationId as the request code keeps one PendingIntent per order, and
        // FLAG_UPDATE_CURRENT swaps in the newest orderId extra when that intent already exists.
        contentPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(
                this,
                notificationId,
                contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                this,
                notificationId,
                contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        val notificationBuilder = NotificationCompat.Builder(baseContext, NOTIFICATION_CHANNEL_ID)
        // Title and body come straight from the data payload; a missing key leaves that text
        // empty.
        notificationBuilder.setContentTitle(remoteMessage.data["title"])
        notificationBuilder.setContentText(remoteMessage.data["body"])
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        notificationBuilder.setContentIntent(contentPendingIntent)
        notificationBuilder.setAutoCancel(true)
        val notificationManagerCompat = NotificationManagerCompat.from(baseContext)
        // Cancelling first removes any notification already shown under this id, so the new one is
        // posted fresh.
        notificationManagerCompat.cancel(notificationId)
        notificationManagerCompat.notify(notificationId, notificationBuilder.build())

        // Ставим ожидание, показываем диалог на экране.
        if (notificationType == "2") {
            // The car-arrived dialog opens only when both waiting fields are present; otherwise
            // the notification alone is shown. FLAG_ACTIVITY_NEW_TASK is required because the
            // activity is started from a service.
            if (dataPayload.containsKey("free_waiting_end") && dataPayload.containsKey("waiting_tariff")) {
                val dialogIntent = Intent(
                    this,
                    ExternalDialogsActivity::class.java
                )
                dialogIntent.putExtra("Type", ExternalDialogsActivity.D_CAR_ARRIVED)
                dialogIntent.putExtra("free_waiting_end", dataPayload["free_waiting_end"])
                dialogIntent.putExtra("waiting_tariff", dataPayload["waiting_tariff"])
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(dialogIntent)
            }
        }

        // Показываем форму заказа
        if (notificationType == "3") {
            val dialogIntent = Intent(
                this,
                ExternalDialogsActivity::class.java
            )
            // Opens the ride-finished dialog with empty, editable feedback state; a non-numeric
            // orderId is passed as order id 0.
            dialogIntent.putExtra("Type", ExternalDialogsActivity.D_RIDE_FINISHED)
            dialogIntent.putExtra("order_total", remoteMessage.data["total"])
            dialogIntent.putExtra("is_only_feedback", false)
            dialogIntent.putExtra(ORDER_ID, orderId.toLongOrNull() ?: 0L)
            dialogIntent.putExtra("feedback", 0)
            dialogIntent.putExtra("additional_feedback", "")
            dialogIntent.putExtra("fail_reasons", IntArray(0))
            dialogIntent.putExtra("ban_driver", false)
            dialogIntent.putExtra("read_only", false)
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(dialogIntent)
        }

        // The status report repeats the onNewToken steps. Its early returns also skip the
        // broadcast at the end, while a JSON parse error does not.
        val prefs = getSharedPreferences("SelreNia", MODE_PRIVATE)
        try {
            val app = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            val bundle = app.metaData
            host = bundle["host"] as String
        } catch (e: PackageManager.NameNotFoundException) {
            return
        }

        val gson = Gson()
        val userInfoJson = prefs.getString(USER_INFO, "") ?: ""
        if (userInfoJson.isEmpty()) {
            return
        }

        try {
            val userInfo = gson.fromJson(userInfoJson, UserInfo::class.java)
            val lang = getString(R.string.lang)
            updatePushStatus(lang, orderId, notificationType, userInfo.phone, userInfo.auth_dev_id, userInfo.auth_key)
        } catch (ignore: JsonSyntaxException) {
        }

        // Обновим состояние главной активити
        val broadcastIntent = Intent("ru.taxomet.selrenia.order_status_changed")
        // Sent on every path that reaches this point, whether or not updatePushStatus was called.
        sendBroadcast(broadcastIntent)
    }
}

/*
 * Shows one of two dialog screens, chosen by the integer "Type" extra of the launching intent: a
 * car-arrived notice with a looping sound, or a ride-finished screen for rating the driver. Both
 * read the stored TAXI_INFO JSON from shared preferences to get the current city's currency. The
 * activity finishes itself when extras, that JSON or the currency are missing, or when the type is
 * unknown. On the rating screen the like and dislike handlers set feedback and reshape the layout;
 * the send button passes it, with stored user credentials, to sendFeedback and returns it to the
 * caller through setResult on success.
 */
package ru.selrenia.s280356.luza

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet
import java.util.Locale
import ru.selrenia.s280356.luza.databinding.CarArrivedDialogBinding
import ru.selrenia.s280356.luza.databinding.OrderFinishedDialogBinding

class ExternalDialogsActivity : AppCompatActivity() {
    /**
     * Holds the rating: 1 after like, -1 after dislike. It is seeded from the "feedback" extra,
     * sent by the send button and returned in the "feedback" result extra.
     */
    internal var feedback = 0
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Raw resource id of the sound started last by playSound; it is reset to 0 when a non-looping
     * sound completes.
     */
    private var soundPlaying = 0
    private val gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, which happens inside showDialog.
        setTheme(R.style.TransparentDialogDay)
        overridePendingTransition(R.anim.show_dialog_activity, R.anim.hide_dialog_activity)
        val extras = intent.extras

        if (extras != null) {
            // The player must exist before showDialog, because the car-arrived branch starts its
            // sound while building the view.
            initializeMediaPlayer()
            showDialog(extras)
        }
        else
            finish()
    }

    /**
     * Releasing here stops the looping arrival sound as soon as the activity is no longer visible.
     */
    override fun onStop() {
        releaseMediaPlayer()
        super.onStop()
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so every exit, including the early returns in showDialog, gets
        // the same animation pair as the opening.
        overridePendingTransition(R.anim.show_dialog_activity, R.anim.hide_dialog_activity)
    }

    private fun showDialog(extras: Bundle) {
        // A missing "Type" gives -1, which falls to the else branch and closes the activity.
        val type = extras.getInt("Type", -1)
        val sharedPref = getSharedPreferences("SelreNia", Context.MODE_PRIVATE)

        val taxiInfoStr = sharedPref.getString(TAXI_INFO, "") ?: ""
        // finish returns Unit, so this both closes the activity and leaves showDialog.
        if (taxiInfoStr.isEmpty()) return finish()
        val taxiInfo: TaxiInfo = gson.fromJson(taxiInfoStr, TaxiInfo::class.java)
        // Without a currency for the current city no dialog is built, and the activity closes.
        val currency = taxiInfo.currentCityInfo?.currency ?: return finish()
        val currencyStr = currency.toString(this)

        when (type) {
            D_CAR_ARRIVED -> {
                // The extra is a string of epoch seconds; a missing or non-numeric value throws
                // here. It is multiplied by 1000 because Date takes milliseconds, then formatted
                // as HH:mm:ss in the device locale and time zone.
                val freeWaitingTimeEnd = extras.getString("free_waiting_end")!!.toLong()
                val dateFormatter = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                val freeWaitingTimeEndStr = dateFormatter.format(Date(1000 * freeWaitingTimeEnd))
                // Builds text such as "5 <currency>/<minute word>" from the "waiting_tariff"
                // extra, the localized currency text and the minute string.
                val waitingDetails = "${extras.getString("waiting_tariff")} $currencyStr/${getString(R.string.minute)}"

                val carArrivedDialogView = CarArrivedDialogBinding.inflate(layoutInflater, null, false)
                // decodeResource returns null when the launcher resource cannot be decoded as a
                // bitmap; the icon view is then left unchanged.
                val icon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
                if (icon != null) {
                    val roundedIcon = RoundedBitmapDrawableFactory.create(resources, icon)
                    // A 64-pixel radius rounds the corners of the launcher bitmap.
                    roundedIcon.cornerRadius = 64.0f
                    carArrivedDialogView.ivIcon.setImageDrawable(roundedIcon)
                }
                carArrivedDialogView.ivIllustration.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_driver_is_waiting))
                carArrivedDialogView.tvInfo.text = getString(R.string.car_arrived_message, freeWaitingTimeEndStr, waitingDetails)
                // Closing leads to onStop, which stops and releases the looping sound.
                carArrivedDialogView.bGoingOut.setOnClickListener { this.finish() }
                // Looping keeps the sound repeating until the activity stops.
                playSound(R.raw.sound_4_2, true)
                setContentView(carArrivedDialogView.root)
            }

            D_RIDE_FINISHED -> {
                val rideFinishedDialogView = OrderFinishedDialogBinding.inflate(layoutInflater, null, false)
                val icon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
                if (icon != null) {
                    val roundedIcon = RoundedBitmapDrawableFactory.create(resources, icon)
                    roundedIcon.cornerRadius = 64.0f
                    rideFinishedDialogView.ivIcon.setImageDrawable(roundedIcon)
                }

                // Feedback-only mode hides the icon, title, illustration and summary, leaving only
                // the rating controls.
                val onlyFeedback = extras.getBoolean("is_only_feedback")
                val feedbackReadonly = extras.getBoolean("read_only")

                // The summary shows the "order_total" extra followed directly by the currency
                // text, with no space between them.
                if (onlyFeedback) {
                    rideFinishedDialogView.ivIcon.visibility = View.GONE
                    rideFinishedDialogView.tvTitle.visibility = View.GONE
                    rideFinishedDialogView.ivIllustration.visibility = View.GONE
                    rideFinishedDialogView.tvInfo.visibility = View.GONE
                }
                else {
                    rideFinishedDialogView.ivIllustration.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_order_complete))
                    rideFinishedDialogView.tvInfo.text = getString(R.string.order_finished_message, "${extras.getString("order_total")}$currencyStr")
                }

                // Read-only mode disables the thumbs for taps, but the restore step at the end
                // still runs their handlers.
                if (feedbackReadonly) {
                    rideFinishedDialogView.bLike.isEnabled = false
                    rideFinishedDialogView.bDislike.isEnabled = false
                }

                // The fail-reason list and its label start hidden; only the dislike handler shows
                // them, and only when not read-only.
                rideFinishedDialogView.rvDriverFails.visibility = View.GONE
                rideFinishedDialogView.tvDriverFails.visibility = View.GONE

                val driverFails = taxiInfo.driver_fails

                // Keeps only those incoming ids that match an entry in driverFails. For example,
                // [3, 3, 9] with known ids 3 and 5 gives {3}: unknown ids are dropped and
                // duplicates collapse.
                val selectedFailReasonIds = extras.getIntArray("fail_reasons")
                val selectedFailReasonsSet: HashSet<Int> = HashSet()

                if (selectedFailReasonIds != null) {
                    for (failReasonId in selectedFailReasonIds) {
                        for (failReason in driverFails) {
                            if (failReasonId == failReason.id) {
                                selectedFailReasonsSet.add(failReason.id)
                                break
                            }
                        }
                    }
                }

                rideFinishedDialogView.rvDriverFails.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                // The adapter receives the preselected ids; adapter.getSelected() later supplies
                // the reasons that are sent.
                val adapter = DriverFailsAdapter(this, driverFails, selectedFailReasonsSet)
                rideFinishedDialogView.rvDriverFails.adapter = adapter

                // The tip views are hidden here and nothing in this class shows them again.
                rideFinishedDialogView.tvTips.visibility = View.GONE
                rideFinishedDialogView.bTip10.visibility = View.GONE
                rideFinishedDialogView.bTip20.visibility = View.GONE
                rideFinishedDialogView.bTip50.visibility = View.GONE
                rideFinishedDialogView.bTip100.visibility = View.GONE
                rideFinishedDialogView.bTip500.visibility = View.GONE

                // The text field and the ban checkbox stay hidden until a thumb handler runs.
                rideFinishedDialogView.tilFeedback.visibility = View.GONE
                rideFinishedDialogView.cbBanDriver.visibility = View.GONE

                // Restores the previous ban choice. In the like handler it also decides whether
                // the checkbox is shown at all.
                val banDriverLast = extras.getBoolean("ban_driver", false)

                rideFinishedDialogView.cbBanDriver.isChecked = banDriverLast
                rideFinishedDialogView.etFeedback.setText(extras.getString("additional_feedback"))

                // Hidden until a thumb handler shows it in editable mode, so a send always carries
                // a rating of 1 or -1.
                rideFinishedDialogView.bSendFeedback.visibility = View.GONE
                rideFinishedDialogView.bSendFeedback.setOnClickListener {
                    // User info is read at click time; if none is stored, the click does nothing
                    // and no error is shown.
                    val userInfoStr = sharedPref.getString(USER_INFO, "") ?: ""
                    if (userInfoStr.isEmpty()) return@setOnClickListener
                    val userInfo = gson.fromJson(userInfoStr, UserInfo::class.java)
                    // Clears any error from an earlier attempt before a new request is made.
                    rideFinishedDialogView.tvErrorMsg.visibility = View.GONE
                    // The request carries the language resource, the ORDER_ID long extra (0 if
                    // absent), the rating, the ban flag, the typed text, the selected fail reasons
                    // and the stored credentials. The callback's result code decides what follows.
                    sendFeedback(getString(R.string.lang),
                        extras.getLong(ORDER_ID),
                        feedback,
                        rideFinishedDialogView.cbBanDriver.isChecked,
                        rideFinishedDialogView.etFeedback.text?.toString(),
                        adapter.getSelected(),
                        userInfo.phone,
                        userInfo.auth_dev_id,
                        userInfo.auth_key) { result, msg ->
                        when (result) {
                            // On success the thanks message depends on the sign of feedback.
                            // Closing it returns the rating with RESULT_OK and finishes.
                            1 -> {
                                if (feedback > 0) {
                                    AlertDialog.Builder(this)
                                        .setMessage(R.string.positive_feedback_thanks)
                                        .setPositiveButton(R.string.button_close) { dialog, btn ->
                                            val intent = Intent()
                                            intent.putExtra("feedback", feedback)
                                            setResult(Activity.RESULT_OK, intent)
                                            finish()
                                        }.create().show()
                                }
                                else {
                                    AlertDialog.Builder(this)
                                        .setMessage(R.string.negative_feedback_thanks)
                                        .setPositiveButton(R.string.button_close) { dialog, btn ->
                                            val intent = Intent()
                                            intent.putExtra("feedback", feedback)
                                            setResult(Activity.RESULT_OK, intent)
                                            finish()
                                        }.create().show()
                                }
                            }
                            -1 -> {
                                // Code -1 also removes the stored USER_INFO, so later send clicks
                                // do nothing until user info is stored again.
                                val settingsEditor = sharedPref.edit()
                                settingsEditor.remove(USER_INFO)
                                settingsEditor.apply()
                                // When the callback gives no message, the generic network error
                                // text is shown instead.
                                if (msg != null)
                                    rideFinishedDialogView.tvErrorMsg.text = msg
                                else
                                    rideFinishedDialogView.tvErrorMsg.text = getString(R.string.common_network_error)
                                rideFinishedDialogView.tvErrorMsg.visibility = View.VISIBLE
                            }
                            else -> {
                                // For any other code the credentials are kept, the error is shown,
                                // and the screen stays open so the user can retry.
                                if (msg != null)
                                    rideFinishedDialogView.tvErrorMsg.text = msg
                                else
                                    rideFinishedDialogView.tvErrorMsg.text = getString(R.string.common_network_error)
                                rideFinishedDialogView.tvErrorMsg.visibility = View.VISIBLE
                            }
                        }
                    }
                }

                rideFinishedDialogView.bClose.setOnClickListener { this.finish() }
                // A like hides the summary, fills the up thumb and shows the text field. Fail
                // reasons stay hidden because they belong to a dislike. In read-only mode the
                // field and checkbox are disabled instead of the send button appearing.
                rideFinishedDialogView.bLike.setOnClickListener {
                    feedback = 1
                    rideFinishedDialogView.ivIllustration.visibility = View.GONE
                    rideFinishedDialogView.tvInfo.visibility = View.GONE
                    rideFinishedDialogView.bLike.setImageResource(R.drawable.ic_thumb_up)
                    rideFinishedDialogView.bDislike.setImageResource(R.drawable.ic_thumb_down_empty)
                    rideFinishedDialogView.tilFeedback.visibility = View.VISIBLE
                    if (!feedbackReadonly)
                        rideFinishedDialogView.bSendFeedback.visibility = View.VISIBLE
                    else {
                        rideFinishedDialogView.tilFeedback.isEnabled = false
                        rideFinishedDialogView.tilFeedback.isFocusable = false
                        rideFinishedDialogView.cbBanDriver.isEnabled = false
                    }
                    // After a like, the ban checkbox appears only when the driver was banned in
                    // the earlier feedback.
                    if (banDriverLast)
                        rideFinishedDialogView.cbBanDriver.visibility = View.VISIBLE
                    else
                        rideFinishedDialogView.cbBanDriver.visibility = View.GONE
                    rideFinishedDialogView.rvDriverFails.visibility = View.GONE
                    rideFinishedDialogView.tvDriverFails.visibility = View.GONE
                }
                // A dislike shows the fail-reason list and the send button only in editable mode.
                // Unlike a like, it always shows the ban checkbox.
                rideFinishedDialogView.bDislike.setOnClickListener {
                    feedback = -1
                    rideFinishedDialogView.ivIllustration.visibility = View.GONE
                    rideFinishedDialogView.tvInfo.visibility = View.GONE
                    rideFinishedDialogView.bLike.setImageResource(R.drawable.ic_thumb_up_empty)
                    rideFinishedDialogView.bDislike.setImageResource(R.drawable.ic_thumb_down)
                    rideFinishedDialogView.tilFeedback.visibility = View.VISIBLE
                    if (!feedbackReadonly) {
                        rideFinishedDialogView.rvDriverFails.visibility = View.VISIBLE
                        rideFinishedDialogView.tvDriverFails.visibility = View.VISIBLE
                        // Asks for a new layout pass of the list now that it has become visible.
                        rideFinishedDialogView.rvDriverFails.requestLayout()
                        rideFinishedDialogView.bSendFeedback.visibility = View.VISIBLE
                    }
                    else {
                        rideFinishedDialogView.tilFeedback.isEnabled = false
                        rideFinishedDialogView.tilFeedback.isFocusable = false
                        rideFinishedDialogView.cbBanDriver.isEnabled = false
                    }
                    rideFinishedDialogView.cbBanDriver.visibility = View.VISIBLE
                }

                // Restores an earlier rating by running the matching handler. callOnClick invokes
                // the listener even when the button is disabled, so read-only screens still show
                // the rating. A missing extra gives 0, which selects neither thumb.
                feedback = extras.getInt("feedback")
                if (feedback == 1)
                    rideFinishedDialogView.bLike.callOnClick()
                else if (feedback == -1)
                    rideFinishedDialogView.bDislike.callOnClick()

                // The view is attached only after every listener and visibility is set, including
                // the restored rating.
                setContentView(rideFinishedDialogView.root)
            }

            else -> finish()
        }
    }

    /**
     * Stop and reset run only while the player is playing, and an IllegalStateException from them
     * is ignored. Any existing player is then released.
     */
    private fun releaseMediaPlayer() {
        try {
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
                mediaPlayer!!.reset()
            }
        } catch (e: IllegalStateException) { }
        if (mediaPlayer != null)
        mediaPlayer!!.release()
    }

    private fun initializeMediaPlayer() {
        mediaPlayer = MediaPlayer()
        // Only a non-looping sound clears soundPlaying when it ends.
        mediaPlayer!!.setOnCompletionListener { mp ->
            if (!mp.isLooping)
                soundPlaying = 0
        }
        // Returning false means MediaPlayer then calls the completion listener as well.
        mediaPlayer!!.setOnErrorListener { mp, what, extra ->
            Log.d("ZT", "Service dialog activity media player error: $what extra:$extra")
            false
        }
    }

    /**
     * Reuses the player by resetting it; if reset throws IllegalStateException, the old player is
     * released and a fresh one is created before the data source is set.
     */
    private fun playSound(sound_id: Int, looping: Boolean) {
        try {
            if (mediaPlayer != null)
                mediaPlayer!!.reset()
        }
        catch (e: IllegalStateException) {
            if (mediaPlayer != null)
                mediaPlayer!!.release()
            initializeMediaPlayer()
        }
        // If no descriptor is returned, nothing is played and soundPlaying keeps its old value.
        val afd = resources.openRawResourceFd(sound_id) ?: return
        try {
            if (mediaPlayer != null) {
                mediaPlayer!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                // The descriptor is closed once setDataSource has been given its offset and
                // length.
                afd.close()
                // Synchronous prepare; an IOException from it or from setDataSource is printed and
                // the sound is skipped.
                mediaPlayer!!.prepare()
                mediaPlayer!!.start()
                mediaPlayer!!.isLooping = looping
                soundPlaying = sound_id
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Back closes the screen through the animated finish without setting a result.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Values of the "Type" intent extra read in showDialog.
     */
    companion object {
        const val D_CAR_ARRIVED = 1
        const val D_RIDE_FINISHED = 2
    }
}

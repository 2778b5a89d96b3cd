package ru.selrenia.s280356.luza

import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import ru.selrenia.s280356.luza.stub.StubServer

/** Starts the stand-in server on a free port, points the manifest's `host` at it, and starts MainActivity the way its host does. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    @Before fun startServer() {
        server = StubServer().start(0)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("host", server.url)
        // A device has an ANDROID_ID; Robolectric's has none until set.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1a0c7d2b9f4e61")
    }

    @After fun stopServer() {
        if (::controller.isInitialized && !activity.isDestroyed) controller.pause().stop().destroy()
        server.stop()
    }

    /** Launches MainActivity; with [online] the device's network then comes up. */
    fun launch(online: Boolean = true): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        if (online) networkUp()
        idle()
        return activity
    }

    fun networkUp() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val network = cm.activeNetwork
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network!!) }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the answers that the stand-in holds back go, and runs the main looper once they are in. */
    fun releaseHeld() {
        server.held.clear()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** Runs the main looper, its clock keeping pace, while requests answer on their own threads, until [cond] holds. */
    fun waitUntil(what: String, timeoutMs: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    inline fun <reified T> screen(): T? = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as? T

    /** A first start that reaches the new-order screen. */
    fun launchToNewOrder(): MainActivity {
        launch()
        waitUntil("new-order screen") { screen<FragmentNewOrderFirst>() != null }
        return activity
    }
}

package ru.selrenia.s280356.luza

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start here (README): the stand-in server, then MainActivity under Robolectric with `host` pointed
 * at it, until the first screens settle; saves target/start.png and prints the screen reached.
 * Run by name: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test fun start() {
        launchToNewOrder()
        val settled = System.currentTimeMillis() + 2000
        waitUntil("the screens to settle") { System.currentTimeMillis() > settled }
        val root = activity.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${screen<Any>()!!.javaClass.simpleName}, city: ${activity.taxiInfo!!.currentCityInfo!!.city_title}")
        texts(root).forEach { println("  $it") }
        println("Screenshot: target/start.png")
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}

package ru.prilevex.map_quiz

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import localserver.LocalServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

// The start (README): the host's part. Starts the server stand-in, points the app at it, launches Main,
// lets it settle and renders the window. A first start opens the survey; back (as a player leaves it)
// shows the menu, rendered to target/screen.png.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = LocalServer(File("stubs/wikidata.json"))
        System.setProperty("mapquiz.server", server.start())
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        settle()
        render(main, "target/screen-first.png")
        main.onBackPressed()
        settle()
        render(main, "target/screen.png")
        server.stop()
    }

    private fun settle() = repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    private fun render(main: Main, file: String) {
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(file).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("$file: ${main.presenter.currView?.javaClass?.simpleName}")
    }
}

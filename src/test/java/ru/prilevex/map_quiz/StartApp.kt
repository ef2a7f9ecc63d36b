package ru.prilevex.map_quiz

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

// The start (README): the host's part, as AppTest does it: starts the server stand-in, points the app
// at it, launches Main and lets it settle, then renders the window. A first start opens the survey;
// back (as a player leaves it) shows the menu, rendered to target/screen.png.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun startAndRender() {
        start()
        render("target/screen-first.png")
        main.onBackPressed()
        settle()
        render("target/screen.png")
    }

    private fun render(file: String) {
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(file).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("$file: ${main.presenter.currView?.javaClass?.simpleName}")
    }
}

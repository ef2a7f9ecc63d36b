package ru.prilevex.map_quiz

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import localserver.LocalServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

// Starts Main as its host does, with the server stand-in on this machine, and acts as a player
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: LocalServer
    lateinit var main: Main

    @Before
    fun startServer() {
        server = LocalServer(File("stubs/wikidata.json"))
        System.setProperty("mapquiz.server", server.start())
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("mapquiz.server")
    }

    // stored settings first, as a player who has played before
    fun start(vararg prefs: Pair<String, Any>): Main {
        val editor = RuntimeEnvironment.getApplication().getSharedPreferences("Main", Context.MODE_PRIVATE).edit()
        prefs.forEach { (k, v) -> if (v is Boolean) editor.putBoolean(k, v) else editor.putInt(k, v as Int) }
        editor.commit()
        appVersion = 0 // a new process: the best record is read again by the menu
        main = Robolectric.buildActivity(Main::class.java).setup().get()
        settle()
        return main
    }

    fun settle(steps: Int = 30) = repeat(steps) {
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    // dialogs are built off the main thread (country info after its look-ups): settles, in real time
    // too, until cond holds
    fun waitFor(what: String, cond: () -> Boolean) {
        repeat(500) {
            if (cond()) return
            Thread.sleep(20)
            settle(1)
        }
        throw AssertionError("no $what")
    }

    private var dialogsSeen = 0

    // waits until one more dialog shows
    fun newDialog(): ChoiceDialog {
        waitFor("dialog") { ShadowDialog.getShownDialogs().size > dialogsSeen }
        dialogsSeen = ShadowDialog.getShownDialogs().size
        return dialog
    }

    // waits until a dialog showing text opens
    fun awaitDialog(text: String) = waitFor("dialog showing $text") {
        (ShadowDialog.getLatestDialog() as? ChoiceDialog)?.window?.decorView?.all(TextView::class.java)?.any { text in it.text } == true
    }

    val screen get() = main.presenter.currView!!

    fun <T : View> View.all(type: Class<T>): List<T> = buildList {
        if (type.isInstance(this@all)) add(type.cast(this@all))
        if (this@all is ViewGroup) for (i in 0 until childCount) addAll(getChildAt(i).all(type))
    }

    // a cell or button found by its label, clicked as a tap
    fun tap(label: String, root: View = main.window.decorView) {
        root.all(View::class.java).first { it.contentDescription == label || (it as? TextView)?.text == label }
            .performClick()
        settle()
    }

    // taken off the window and put back in its place, as a list recycles a row
    fun View.reattach() = (parent as ViewGroup).run { val i = indexOfChild(this@reattach); removeView(this@reattach); addView(this@reattach, i) }

    val dialog get() = ShadowDialog.getLatestDialog() as ChoiceDialog

    // closes the dialog with its button i
    fun press(i: Int) {
        dialog.buttons[i]!!.performClick()
        settle()
    }

    fun pref(key: String) = sharedPref.all[key]
}

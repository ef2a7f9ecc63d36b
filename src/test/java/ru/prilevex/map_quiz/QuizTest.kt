/*
 * Plays the test quiz from Main for each quiz type and checks the marks, the score, the record and
 * its submission. It also covers the details list, the country info dialog, the store link, back
 * navigation, the timer bonus, the record keys, country info errors and text fitting. The helpers
 * read private state by reflection, such as the asked country, the bar's columns, the spin
 * animator and the ad field. Answers are given by touch or by key, with a settle after each.
 * Country info opens through ChoiceDialog and is awaited with waitFor, because the dialog shows
 * only after its server look-ups, whose address is the "mapquiz.server" property.
 */
package ru.prilevex.map_quiz

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress

// The test quiz, its details, country info, rating and back, played from Main,
// then the rules they rest on: timer bonus, records, country info branches and errors.
class QuizTest : AppTest() {
    // Frames follow the clock; else Robolectric runs each animation to its end at once (the timer too)
    @Before
    fun framesFollowTheClock() = ShadowChoreographer.setPaused(true)

    /**
     * Indexed by asked.region, so its order must follow the region numbers for right(0) to name
     * the right label.
     */
    private val regions = listOf("Europe", "Asia", "Africa", "North America", "South America", "Oceania")
    private val quiz get() = screen as TestQuizView
    /**
     * Each click either starts a round, reveals an answered or passed one, or after the tenth
     * round ends the game.
     */
    private fun play() = quiz.playbar.btn.performClick().also { settle() }
    /**
     * currentWord is private, so it is read by reflection on every use and follows the current
     * round.
     */
    private val asked get() = TestQuizView::class.java.getDeclaredField("currentWord").run { isAccessible = true; get(quiz) as Country }
    private fun name(c: Country) = main.getString(main.resources.getIdentifier("c${c.name + 118}", "string", main.packageName))
    /**
     * The right label by type: the region for 0, getStringRes for 1, and the country's name for
     * any other type.
     */
    private fun right(tip: Int) = when (tip) { 0 -> regions[asked.region]; 1 -> getStringRes(asked); else -> name(asked) }
    /**
     * Answer switchers are told apart from the other switchers by their FitTextView first child.
     */
    private val answers get() = quiz.all(RoundedTextSwitcher::class.java).filter { it.getChildAt(0) is FitTextView }
    private val View.label get() = ((this as ViewGroup).getChildAt(0) as TextView).text.toString()
    private val View.mark get() = ((this as ViewGroup).getChildAt(0).background as? ColorDrawable)?.color
    /**
     * The score bar is the parent of the BarChartView, found by simple class name; its second
     * child is the score switcher.
     */
    private val bar get() = quiz.all(View::class.java).first { it.javaClass.simpleName == "BarChartView" }.parent as ViewGroup
    // Robolectric's ViewAnimator shadow keeps a shown index of its own, apart from the one that
    // TextSwitcher.setText writes by, so each new text or image of a switcher lands in its second child
    private val ViewSwitcher.latest get() = getChildAt(1)
    /**
     * Negative scores are shown with the minus sign, which is replaced so toInt can parse them.
     */
    private val score get() = ((bar.getChildAt(1) as TextSwitcher).latest as TextView).text.toString().replace('\u2212', '-').toInt()
    /**
     * The question is the first switcher that lies outside the bar and holds no answer text.
     */
    private val question get() = quiz.all(ViewSwitcher::class.java).first { it.parent != bar && it.getChildAt(0) !is FitTextView }
    /**
     * Sends a down and an up at (1, 1), as a finger tap does.
     */
    private fun touch(v: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        .forEach { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }.also { settle() }
    /**
     * Answer i is given with the key KEYCODE_1 + i, so the first answer is key 1.
     */
    private fun key(i: Int) = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)
        .forEach { main.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_1 + i)) }.also { settle() }
    private fun texts(d: android.app.Dialog) = d.window!!.decorView.all(TextView::class.java).map { it.text.toString() }
    // the last country info shown (an error may show after it: Robolectric runs the coroutine's
    // asynchronous message before a posted one while a frame is due)
    private val shownInfo get() = ShadowDialog.getShownDialogs().lastOrNull { it is CountryInfoDialog }
    /**
     * The dialog's custom view holds one row per field; value(i) reads the second text view of row
     * i.
     */
    private fun rows() = (shownInfo as CountryInfoDialog).customView as ViewGroup
    private fun ViewGroup.value(i: Int) = ((getChildAt(i) as ViewGroup).getChildAt(1) as TextView).text.toString()
    /**
     * Counts the link cells in each row; 1 marks a row whose value opens an article.
     */
    private fun ViewGroup.links() = (0 until childCount).map { getChildAt(it).all(MapCellView::class.java).size }
    private fun ViewGroup.openLink(i: Int) = getChildAt(i).all(MapCellView::class.java).single().performClick().also { settle() }
    private val page get() = main.presenter.all(WebView::class.java).singleOrNull()?.let { shadowOf(it).lastLoadedUrl }
    /**
     * Opens the info of the first item whose name field equals the argument.
     */
    private fun info(name: Int) = openInfo { ChoiceDialog.launch { CountryInfoDialog(main, main.items.first { it.name == name }) } }

    // the dialog comes once its look-ups on the server are done
    private fun openInfo(open: () -> Unit): ViewGroup {
        // The dialog shown before is kept, so the wait ends only when a new one appears.
        val old = shownInfo
        open()
        waitFor("country info") { shownInfo !== old }
        settle()
        return rows()
    }

    @Test
    fun testQuizOfEachTypeMarksAndScoresTenRoundsThenStoresAndSubmitsTheRecord() {
        for (tip in 0..2) {
            // the tenth game since "zap" asks for a review, the others show the interstitial
            start("sop" to 0, "tip" to tip, "glb" to true, "zap" to if (tip == 2) 8 else 0)
            // the permission request comes first, then the sign-in
            val signIn = generateSequence { shadowOf(main).nextStartedActivityForResult?.intent }.first { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }
            shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, Intent().putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, "player"))
            tap("Test quiz")
            // Rounds 2, 5 and 8 are wrong and the other seven are right, so the final score is 4
            // times bal: 24 for types 0 and 2, and 12 for type 1.
            val bal = listOf(6, 3, 6)[tip]
            var expected = 0
            repeat(10) { round ->
                play()
                // sost is 0 while a round waits for an answer and 1 once it has been answered.
                assertEquals(0, quiz.sost)
                if (tip < 2) assertEquals(name(asked), (question.latest as TextView).text)
                else assertNotNull((question.latest as ImageView).drawable)
                val labels = answers.map { it.label }
                if (tip == 0) assertEquals(regions.toSet(), labels.toSet())
                else assertEquals(4, labels.toSet().size)
                // Where ok is false, the first label that is not the right one is picked, and each
                // type offers more than one label.
                val ok = round % 3 != 2
                val pick = labels.indexOfFirst { (it == right(tip)) == ok }
                // Even rounds answer by touch and odd rounds by key, so both inputs are covered.
                if (round % 2 == 0) touch(answers[pick]) else key(pick)
                assertEquals(1, quiz.sost)
                // The second play reveals the marks and updates the score.
                play()
                expected += if (ok) bal else -bal
                assertEquals(expected, score)
                assertEquals(main.getColor(if (ok) R.color.zel else R.color.red), answers[pick].mark)
                assertEquals(main.getColor(R.color.zel), answers.single { it.label == right(tip) }.mark)
            }
            // stolb holds one entry per round: 1 for a right answer and 0 for a wrong one.
            val stolb = bar.javaClass.getDeclaredField("stolb").run { isAccessible = true; get(bar) as IntArray }
            assertEquals(List(10) { if (it % 3 != 2) 1 else 0 }, stolb.toList())
            // The play after the tenth round ends the game: it stores the record, submits it and
            // shows the result dialog.
            play()
            // The key ends in 14 because "kol" keeps its default of 4 here.
            assertEquals(expected, pref("rek${tip}14"))
            assertTrue(ShadowLog.getLogsForTag("Games").any { it.msg == "submit score lb_${listOf("regions", "capitals", "flags")[tip]} $expected for player" })
            assertTrue("7 of 10 (70.0%)" in texts(dialog))
            // adObject is set while the result shows; after closing, it remains only for type 2,
            // the review case.
            val ad = Main::class.java.getDeclaredField("adObject").apply { isAccessible = true }
            assertNotNull(ad.get(main))
            press(1)
            assertTrue(screen is MenuView)
            assertEquals(tip == 2, ad.get(main) != null)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun testDetailsListEachAskedCountryWithItsRightAndWrongAnswers() {
        start("sop" to 0)
        tap("Test quiz")
        // Even rounds are answered right by touch and odd rounds are passed, and each pair records
        // the name and whether the answer was right.
        val answered = List(10) { round ->
            play()
            if (round % 2 == 0) touch(answers.single { it.label == regions[asked.region] })
            play()
            name(asked) to (round % 2 == 0)
        }
        play()
        press(0)
        val rows = screen.all(StatusRow::class.java)
        // An icon counts as green when its centre pixel, drawn at 24 by 24, matches this one
        // colour; drawing it needs native graphics.
        val green = { v: ImageView ->
            Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).also {
                v.drawable.setBounds(0, 0, 24, 24)
                v.drawable.draw(Canvas(it))
            }.getPixel(12, 12) == 0xff22aa44.toInt()
        }
        // Each country's row has one visible icon per time it was asked, in order, so a country
        // asked twice shows two.
        assertEquals(answered.groupBy({ it.first }, { it.second }),
            rows.associate { row -> row.opis.text.toString() to row.all(ImageView::class.java).filter { it.visibility == View.VISIBLE }.map(green) })
    }

    @Test
    fun testCountryInfoOfTheAnsweredCountryOpensItsArticle() {
        start("sop" to 0, "tip" to 1, "obl" to 4)
        tap("Test quiz")
        // Two plays start and pass the first round, so clicking the question opens the info of the
        // country just asked.
        play()
        play()
        val c = asked
        val rows = openInfo { question.performClick() }
        assertEquals(name(c), rows.value(0))
        assertEquals(getStringRes(c), rows.value(1))
        assertNotNull(rows.getChildAt(2).all(ImageView::class.java).first().drawable)
        // The population is (nasel + 100) times 10 to the power mnog, grouped with separators; for
        // example, nasel 654 and mnog 8 give 75,400,000,000.
        assertEquals("%,d".format((c.nasel + 100) * Math.pow(10.0, c.mnog.toDouble()).toLong()), rows.value(3))
        // For this country, rows 0 to 2 each carry a link and row 3 has none.
        assertEquals(listOf(1, 1, 1, 0), rows.links())
        rows.openLink(0)
        assertEquals("https://en.m.wikipedia.org/wiki/${name(c)}", page)
        // Opening a link also closes the info dialog.
        assertFalse(dialog.window!!.decorView.isAttachedToWindow)
    }

    @Test
    fun testRateOpensTheStoreAppElseTheStoreWebPage() {
        start("sop" to 0)
        tap("Rate")
        // The first Rate opens the market link, since Robolectric starts any intent while activity
        // checks are off.
        val market = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=ru.prilevex.map_quiz", market.dataString)
        // no app takes the market link: only the web link resolves
        shadowOf(main.application).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.prilevex.map_quiz"))
        shadowOf(main.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "web"; name = "Browser" }
        })
        tap("Rate")
        assertEquals(web.dataString, shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun testBackClosesTheWebPageThenTheQuizThenLeavesTheApp() {
        start("sop" to 0, "obl" to 4)
        tap("Test quiz")
        play()
        play()
        openInfo { question.performClick() }.openLink(0)
        assertNotNull(page)
        // Back closes the web page first, then the quiz, and then from the menu it finishes the
        // activity.
        main.onBackPressed()
        settle()
        assertEquals(null, page)
        assertTrue(screen is TestQuizView)
        main.onBackPressed()
        settle()
        assertTrue(screen is MenuView)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun testTimerBonusIsTheSecondsLeftUpToThreeQuartersForARightAnswerOnlyAndRunningOutEndsTheRound() {
        // 4 answers: 32 s a round, a bonus of at most 24, 6 points an answer
        start("sop" to 0, "vrm" to true)
        tap("Test quiz")
        play()
        touch(answers.single { it.label == regions[asked.region] })
        play()
        // Answered at once, the round still has 32 s, which is capped at 24, so the score is 6 +
        // 24.
        assertEquals(6 + 24, score)
        // the bonus label spins until the next round starts
        val timer = quiz.playbar.timer!!
        val spin = timer.javaClass.getDeclaredField("spinAnimator").run { isAccessible = true; get(timer) as ValueAnimator }
        assertTrue(spin.isRunning)
        play()
        assertFalse(spin.isRunning)
        // With frames following the clock, this long settle uses up most of the round before the
        // answer.
        settle(200)
        touch(answers.single { it.label == regions[asked.region] })
        play()
        // 36 is the earlier 30 plus 6 points, so the rest is the bonus.
        assertTrue(score - 36 in 5..7) // about 6 s left
        val before = score
        play()
        touch(answers.first { it.label != regions[asked.region] })
        play()
        // A wrong answer costs its 6 points and gets no bonus.
        assertEquals(before - 6, score)
        play()
        settle(300)
        // An unanswered round whose time runs out sets sost to 2 and costs 6, as a wrong answer
        // does.
        assertEquals(2, quiz.sost)
        assertEquals(before - 12, score)
    }

    @Test
    fun testRecordIsKeptPerTypeAnswersAndCountAndOnlyABetterScoreReplacesIt() {
        // The record key holds the type and then the answer count, so tip 1 with 3 answers stores
        // under "rek113".
        start("sop" to 0, "tip" to 1, "kol" to 3, "rek113" to 1000)
        tap("Test quiz")
        repeat(21) { play() }
        // Ten passed rounds score below the stored 1000, so the record stays.
        assertEquals(1000, pref("rek113"))
        // a first score is kept even below zero: ten unanswered rounds at 2 points
        start("sop" to 0, "tip" to 1, "kol" to 2)
        tap("Test quiz")
        repeat(21) { play() }
        assertEquals(-20, pref("rek112"))
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun testCountryInfoStatusOfADisputedCapitalAndThePopulationLinkAndCaptionsAtTheirSize() {
        start("sop" to 0)
        info(39)
        assertEquals("Israel: capital disputed", rows().value(1))
        info(35)
        // Captions are found by their exact TextView class, which leaves out subclasses.
        val captions = rows().getChildAt(2).all(TextView::class.java).filter { it.javaClass == TextView::class.java }
        assertEquals(listOf(24f, 24f), captions.map { it.textSize }) // 12sp at density 2
        assertEquals(listOf(1, 1, 1, 1), rows().links())
        // Row 3 opens the population article.
        rows().openLink(3)
        assertEquals("https://en.m.wikipedia.org/wiki/Demographics of Russia", page)
    }

    @Test
    fun testCountryInfoTellsOfAnErrorAnswerAndOfNoServer() {
        start("sop" to 0)
        // Appending a path to the server address makes the server answer with an error.
        System.setProperty("mapquiz.server", System.getProperty("mapquiz.server") + "/gone")
        info(30)
        assertTrue(ShadowDialog.getShownDialogs().any { "The server answered with an error" in texts(it) })
        // With the server stopped, the look-up cannot connect, yet the dialog still opens, without
        // links.
        server.stop()
        info(30)
        assertTrue(ShadowDialog.getShownDialogs().any { "No connection" in texts(it) })
        assertEquals(listOf(0, 0, 0, 0), rows().links())
        // a server that answers with a page that is not JSON: the dialog still opens, without links
        val page = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, 6); it.responseBody.write("<html>".toByteArray()); it.close() }
            start()
        }
        // The look-ups now go to the local server, which answers every path with the same HTML
        // body.
        System.setProperty("mapquiz.server", "http://127.0.0.1:${page.address.port}")
        info(30)
        page.stop(0)
        assertEquals(listOf(0, 0, 0, 0), rows().links())
    }

    @Test
    @Config(qualifiers = "th")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun testAnswerTextFitsOverLinesWithoutSpacesAndInNoWidth() {
        start("sop" to 0)
        // Thai breaks anywhere: a long name with no space takes lines of its own
        val text = FitTextView(main).apply { text = "\u0e01".repeat(60) }
        text.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        // The text must wrap onto between 2 and 6 lines.
        assertTrue(text.measuredHeight in 2 * text.lineHeight..6 * text.lineHeight)
        // a new text while the padded view has no width left
        text.setPadding(10, 10, 10, 10)
        text.text = "North America"
        text.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        // A width of exactly 0 still measures to the 20 px of left and right padding.
        assertEquals(20, text.measuredWidth)
    }
}

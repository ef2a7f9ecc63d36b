/*
 * Drives the Games sign-in and leaderboard flow through Main under Robolectric. Each test starts
 * the app with "glb" on and answers the sign-in screen the app launched. It then checks what
 * follows: the dialog, the stored setting or the leaderboard intent. launched() walks the queue of
 * activities started for a result, skipping permission requests, so a later launched() returns
 * null once nothing else was asked for.
 */
package ru.prilevex.map_quiz

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInApi
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.games.LeaderboardsClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class LeaderboardTest : AppTest() {
    // the next screen the app launched for a result (Main also asks for its permissions at start)
    private fun launched() = generateSequence { shadowOf(main).nextStartedActivityForResult }
        .firstOrNull { it.intent.action != "android.content.pm.action.REQUEST_PERMISSIONS" }

    // the host answers the sign-in screen the app launched
    private fun answerSignIn(code: Int, data: Intent?) {
        // Fails with a null pointer if the app launched nothing but the permission request, so a
        // sign-in must already be queued.
        val request = launched()!!
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.intent.action)
        // The result goes back under the same intent the app started, which routes it to the app's
        // result handling; settle then lets the dialog or the menu appear.
        shadowOf(main).receiveResult(request.intent, code, data)
        settle()
    }

    @Test
    fun signedInPlayerSubmitsScoresAndOpensTheLeaderboard() {
        start("sop" to 0, "glb" to true)
        answerSignIn(Activity.RESULT_CANCELED, null)
        awaitDialog("Could not sign in to Games")
        // The third dialog button launches the sign-in again, which the next answerSignIn expects
        // to find queued.
        press(2)
        answerSignIn(Activity.RESULT_OK, Intent().putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, "Player"))
        assertTrue(screen is MenuView)

        tap("Test quiz")
        passGame()
        // ten wrong answers at 6 points each, quiz type 0
        assertTrue(ShadowLog.getLogsForTag(LeaderboardsClient.TAG).any { it.msg == "submit score lb_regions -60 for Player" })
        // As in the quiz tests, the result dialog's second button returns to the menu, where the
        // Records cell is.
        press(1)
        tap("Records")
        tap("Leaderboard")
        // Opening the leaderboard is itself a launch for a result, so launched() finds it after
        // the sign-in.
        val board = launched()!!.intent
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, board.action)
        assertEquals("lb_regions", board.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID))
    }

    @Test
    fun failedSignInShowsItsMessageAndDontAskTurnsTheSettingOff() {
        start("sop" to 0, "glb" to true)
        // a result without an account: its status message replaces the default text
        answerSignIn(Activity.RESULT_OK, Intent().putExtra(GoogleSignInApi.EXTRA_STATUS, "Network down"))
        awaitDialog("Network down")
        // The first button only closes the dialog: "glb" stays true and no new sign-in is
        // launched.
        press(0)
        assertEquals(true, pref("glb"))
        assertNull(launched())
        assertTrue(screen is MenuView)

        start("sop" to 0, "glb" to true)
        // An empty result carries neither an account nor a status, so the default text shows.
        answerSignIn(Activity.RESULT_OK, Intent())
        awaitDialog("Could not sign in to Games")
        // The second button turns "glb" off, so nothing further is launched.
        press(1)
        assertEquals(false, pref("glb"))
        assertNull(launched())
    }
}

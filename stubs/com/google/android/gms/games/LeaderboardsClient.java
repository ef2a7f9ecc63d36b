// Stand-in for Play Games services: leaderboard intents and submitted scores are only logged
// (android.util.Log.i, tag "Games"); nothing is sent anywhere.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class LeaderboardsClient {
    public static final String TAG = "Games";
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) { this.account = account; }

    /**
     * The returned task has already completed, unlike the library's, which finishes only once Play
     * Games services answer.
     */
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Log.i(TAG, "leaderboard intent " + leaderboardId + " for " + account.getId());
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        Log.i(TAG, "submit score " + leaderboardId + " " + score + " for " + account.getId());
    }
}

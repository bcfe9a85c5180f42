// Stand-in for Google Play Games services' leaderboards (play-services-games), an API of this project's own making:
// the signed-in player's best score on each leaderboard (higher is better), kept in memory for a run to read back
// with getScore().
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
    private static final Map<String, Long> mScores = new HashMap<>();

    /** Submits aScore for the signed-in player; false when no player is signed in. */
    public static synchronized boolean submitScore(String aLeaderboardId, long aScore) {
        String player = Games.getCurrentPlayer();
        if (player == null)
            return false;
        mScores.put(player + "/" + aLeaderboardId, Math.max(aScore, getScore(aLeaderboardId)));
        return true;
    }

    /** The signed-in player's best score on aLeaderboardId, or -1 when there is none. */
    public static synchronized long getScore(String aLeaderboardId) {
        Long score = mScores.get(Games.getCurrentPlayer() + "/" + aLeaderboardId);
        return score == null ? -1 : score;
    }
}

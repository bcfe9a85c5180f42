// Stand-in for Google Play Games services' achievements (play-services-games), an API of this project's own making:
// the signed-in player's unlocked achievements and incremental steps, kept in memory for a run to read back with
// isUnlocked() and getSteps().
package com.google.android.gms.games.achievement;

import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {
    private static final Set<String> mUnlocked = new HashSet<>();
    private static final Map<String, Integer> mSteps = new HashMap<>();

    /** Unlocks aId for the signed-in player; false when no player is signed in. */
    public static synchronized boolean unlock(String aId) {
        String player = Games.getCurrentPlayer();
        if (player == null)
            return false;
        mUnlocked.add(player + "/" + aId);
        return true;
    }

    /** Adds aSteps to the signed-in player's steps of aId; false when no player is signed in or aSteps < 1. */
    public static synchronized boolean increment(String aId, int aSteps) {
        String player = Games.getCurrentPlayer();
        if (player == null || aSteps < 1)
            return false;
        mSteps.put(player + "/" + aId, getSteps(aId) + aSteps);
        return true;
    }

    public static synchronized boolean isUnlocked(String aId) {
        return mUnlocked.contains(Games.getCurrentPlayer() + "/" + aId);
    }

    public static synchronized int getSteps(String aId) {
        Integer steps = mSteps.get(Games.getCurrentPlayer() + "/" + aId);
        return steps == null ? 0 : steps;
    }
}

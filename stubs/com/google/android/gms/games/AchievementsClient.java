// Stand-in for Play Games' AchievementsClient: unlocked achievements are kept in UNLOCKED and the
// steps of incremental ones in STEPS, where a run reads them; the achievements screen is an intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    public static final Set<String> UNLOCKED = new HashSet<>();
    public static final Map<String, Integer> STEPS = new HashMap<>();

    public void unlock(String achievementId) {
        UNLOCKED.add(achievementId);
    }

    public void increment(String achievementId, int numSteps) {
        // Steps add up with no cap and never unlock the achievement, unlike Play Games, which
        // unlocks it once its total is reached.
        STEPS.merge(achievementId, numSteps, Integer::sum);
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}

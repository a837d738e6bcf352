// Stand-in for Google Play games' achievements API. It keeps the game's achievements (defined, as the Play
// console would, with define) with what is revealed, unlocked and stepped, and loads them with their states.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Play games declares Achievements as an interface; here it is a class that holds the achievements
 * in memory.
 */
public class Achievements {
    private final Map<String, Achievement> mAchievements = new LinkedHashMap<String, Achievement>();

    public interface LoadAchievementsResult {
        AchievementBuffer getAchievements();
    }

    /** The Play console's part: the game's achievement, incremental ones with their total steps. */
    public synchronized Achievement define(String id, int type, int totalSteps) {
        Achievement achievement = new Achievement(id, type, totalSteps);
        mAchievements.put(id, achievement);
        return achievement;
    }

    public synchronized Achievement get(String id) {
        return mAchievements.get(id);
    }

    /**
     * Fills the result at once and ignores forceReload and the client, whereas Play games loads
     * asynchronously.
     */
    public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final AchievementBuffer buffer = new AchievementBuffer(new ArrayList<Achievement>(mAchievements.values()));
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            @Override
            public AchievementBuffer getAchievements() {
                return buffer;
            }
        });
    }

    public synchronized void reveal(GoogleApiClient client, String id) {
        Achievement achievement = mAchievements.get(id);
        if (achievement != null && achievement.mState == Achievement.STATE_HIDDEN) {
            achievement.mState = Achievement.STATE_REVEALED;
        }
    }

    public synchronized void unlock(GoogleApiClient client, String id) {
        Achievement achievement = mAchievements.get(id);
        if (achievement != null) {
            achievement.mState = Achievement.STATE_UNLOCKED;
        }
    }

    public synchronized void setSteps(GoogleApiClient client, String id, int steps) {
        Achievement achievement = mAchievements.get(id);
        if (achievement != null && steps > achievement.mSteps) {
            achievement.mSteps = Math.min(steps, achievement.mTotalSteps);
            if (achievement.mSteps >= achievement.mTotalSteps) {
                achievement.mState = Achievement.STATE_UNLOCKED;
            }
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }
}

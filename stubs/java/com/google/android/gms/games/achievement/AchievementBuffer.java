// Stand-in for Google Play games' AchievementBuffer.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer {
    private final List<Achievement> mAchievements;

    AchievementBuffer(List<Achievement> achievements) {
        mAchievements = new ArrayList<Achievement>(achievements);
    }

    public int getCount() {
        return mAchievements.size();
    }

    public Achievement get(int position) {
        return mAchievements.get(position);
    }

    /**
     * Frees nothing, whereas the Play games buffer releases its data when closed.
     */
    public void close() {
    }
}

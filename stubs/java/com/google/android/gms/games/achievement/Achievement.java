// Stand-in for Google Play games' Achievement: its id, type, state and steps.
package com.google.android.gms.games.achievement;

/**
 * Unlike the Play games Achievement interface, this is a class set from its own package, and its
 * state starts hidden.
 */
public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    final String mId;
    final int mType;
    final int mTotalSteps;
    int mState = STATE_HIDDEN;
    int mSteps;

    Achievement(String id, int type, int totalSteps) {
        mId = id;
        mType = type;
        mTotalSteps = totalSteps;
    }

    public String getAchievementId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public int getState() {
        return mState;
    }

    public int getCurrentSteps() {
        return mSteps;
    }
}

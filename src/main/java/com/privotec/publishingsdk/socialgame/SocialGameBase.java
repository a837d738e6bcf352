package com.privotec.publishingsdk.socialgame;

import android.app.Activity;
import android.content.Intent;

import com.privotec.publishingsdk.services.SocialGameDelegate;
import com.privotec.publishingsdk.services.SocialGameService;

import java.util.Map;

/**
 * A social game service, set up with the game's delegate and its leaderboard and achievement ids.
 */
public abstract class SocialGameBase implements SocialGameService {
    public abstract void init(SocialGameDelegate delegate, Map<String, Object> leaderboardConfig, Map<String, Object> achievementConfig, Activity context);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}

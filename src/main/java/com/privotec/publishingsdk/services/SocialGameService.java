package com.privotec.publishingsdk.services;

/**
 * Google Play games for the game: sign-in, leaderboards and achievements, by the game's names.
 */
public interface SocialGameService {
    void connect();
    void fullConnect();
    void disConnect();
    String getUserName();
    boolean submitScore(String leaderboard, int score);
    boolean showLeaderboards(String leaderboard);
    boolean showAchievements();
    boolean submitAchievements(String achievement, int progress);
    boolean unlockAchievement(String achievement);
    boolean revealAchievement(String achievement);
}

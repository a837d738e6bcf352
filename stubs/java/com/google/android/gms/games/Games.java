// Stand-in for Google Play games' Games: the players, achievements and leaderboards APIs. Leaderboards keep
// the best score submitted to each leaderboard id; screens are intents the game starts for a result.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;

import java.util.HashMap;
import java.util.Map;

public final class Games {
    public static final Object API = "Games.API";
    public static final Object SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    public static final PlayersApi Players = new PlayersApi();
    public static final Achievements Achievements = new Achievements();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

    private Games() {
    }

    public static class PlayersApi {
        public Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? new Player("Player") : null;
        }
    }

    public static class LeaderboardsApi {
        private final Map<String, Long> mScores = new HashMap<String, Long>();

        /**
         * Keeps the higher score for every board, whereas Play games boards may rank lower scores
         * as better; nothing is sent.
         */
        public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long best = mScores.get(leaderboardId);
            if (best == null || score > best) {
                mScores.put(leaderboardId, score);
            }
        }

        public synchronized Long getScore(String leaderboardId) {
            return mScores.get(leaderboardId);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return getAllLeaderboardsIntent(client).putExtra("leaderboardId", leaderboardId);
        }
    }
}

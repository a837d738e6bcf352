/*
 * Connection success, or failure with an error string; will-show and did-close pairs for the
 * connect dialog, leaderboard and achievements, the last two with a success flag.
 */
package com.privotec.publishingsdk.services;

public interface SocialGameDelegate {
    void socialServiceConnected();
    void connectionFailed(String receivedError);
    void connectDialogWillShow();
    void connectDialogDidClose();
    void leaderboardWillShow();
    void leaderboardDidClose(boolean success);
    void achievementsWillShow();
    void achievementsDidClose(boolean success);
}

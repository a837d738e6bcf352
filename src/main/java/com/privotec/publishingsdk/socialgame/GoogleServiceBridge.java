/*
 * Connects a game to Google Play Games through one GoogleApiClient and maps game-side leaderboard
 * and achievement names to service IDs. init builds the client and the name maps, and it must run
 * before the other calls. The connect methods start an asynchronous sign-in whose outcome arrives
 * in onConnected, onConnectionFailed or onConnectionSuspended. A quiet flag decides whether a
 * failed sign-in is dropped silently or resolved through a dialog started with request code 1661.
 * That dialog and the leaderboard and achievement screens report back through onActivityResult,
 * and a show request made while signed out is replayed in onConnected.
 */
package com.privotec.publishingsdk.socialgame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult;
import com.google.inject.Singleton;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.SocialGameDelegate;

import java.util.Map;

@Singleton
public class GoogleServiceBridge extends SocialGameBase implements
		ConnectionCallbacks, OnConnectionFailedListener {

	/**
	 * Names the screen to reopen after a connection that showLeaderboards or showAchievements
	 * started. onConnected replays it, and a quiet failure, a suspension or the closing of that
	 * screen clears it.
	 */
	@SuppressWarnings("EnumeratedConstantNamingConvention")
	private enum OnConnectOperation {
		NONE,
		SHOW_LEADERBOARD,
		SHOW_ACHIEVEMENTS
	}
	
protected static final String TAG = "GoogleAPI";
/**
 * Stays null until init runs; until then connect and fullConnect do nothing and isSignedIn returns
 * false.
 */
private GoogleApiClient mGoogleApiClient = null;
/**
 * True from the start of a resolution dialog until onActivityResult gets request 1661. While it is
 * set, connect and fullConnect are skipped and onConnectionFailed returns at once.
 */
private boolean mResolvingError = false;
private SocialGameDelegate gSDelegate;
/**
 * Static, so every instance uses the Activity from the latest init. It hosts the resolution dialog
 * and the Games screens, and their results come back through its onActivityResult.
 */
private static Activity mContext = null;
private OnConnectOperation m_onConnectOperation = OnConnectOperation.NONE;
/**
 * Leaderboard to reopen when m_onConnectOperation is SHOW_LEADERBOARD; an empty name means the
 * list of all leaderboards.
 */
private String m_onConnectLeaderboard = "";
/**
 * Turns a game-side leaderboard name into a service ID through getString; built in init.
 */
ConfigurationFetcherHelper mLeaderboard;
ConfigurationFetcherHelper mAchievement;
/**
 * While true, a failed connection is dropped without any UI. fullConnect and isSignedIn(true,
 * false) clear it; onConnected, onConnectionSuspended and a cancelled dialog set it again.
 */
private boolean mQuietConnection = true;

/**
 * Turns the result code of the resolution dialog into a readable message for the delegate. A code
 * outside the table comes back as its decimal text, so 10005 gives "10005".
 */
String activityResponseCodeToString(int responseCode) {
	String responseString;
	switch (responseCode) {
	case 10001:
		responseString = "Reconnect to Games service is required.";
		break;
	case 10002:
		responseString = "Signing in fails, please check network or account settings";
		break;
	case 10003:
		responseString = "Game is not licensed to the user.";
		break;
	case 10004:
		responseString = "Game is not properly configured to access the Games service.";
		break;
	case 10006:
		responseString = "Network error";
		break;
	case 10007:
		responseString = "Send request failed.";
		break;
	default:
		responseString = String.valueOf(responseCode);
	}

	return responseString;
}

@Override
public void connect() {
	// connect() call is asynchronous. There are no
	// guarantees that after calling connect()
	// your app will be connected.
	if (!mResolvingError && mGoogleApiClient != null) {
		mGoogleApiClient.connect();
		Log.d(TAG, "connect google service");
	}
}

@Override
public void disConnect() {
	// isSignedIn(false, false) never starts a reconnect, so this only disconnects an already
	// connected client and does nothing before init.
	if (isSignedIn(false,false) == true) {
		mGoogleApiClient.disconnect();
		Log.d(TAG, "disconnect google service");
	}
}

@Override
public void fullConnect() {
	// connect() call is asynchronous. There are no
	// guarantees that after calling connect()
	// your app will be connected.
	if (!mResolvingError && mGoogleApiClient != null) {
		// Makes the next failure of this attempt show a resolution dialog or reach the delegate
		// instead of being dropped.
		mQuietConnection = false;
		mGoogleApiClient.connect();
		Log.d(TAG, "connect google service");
	}
}

@Override
public String getUserName() {
	String userName;
	// Needs a connected client; if there is no current player, the result is an empty string
	// rather than null.
	Player currentPlayer = Games.Players.getCurrentPlayer(mGoogleApiClient);
	if (currentPlayer == null) {
		Log.w(TAG, "mGamesClient.getCurrentPlayer() is NULL!");
		userName = "";
	} else {
		userName = currentPlayer.getDisplayName();
	}
	return userName;

}

public Activity getContext() {
	return mContext;
}

@Override
public void init(SocialGameDelegate gSDelegate,
		Map<String, Object> leaderboardConfig,
		Map<String, Object> achievementConfig, Activity context) {
	this.gSDelegate = gSDelegate;

	mLeaderboard = new ConfigurationFetcherHelper(leaderboardConfig, null, null);
	mAchievement = new ConfigurationFetcherHelper(achievementConfig, null, null);

	// Registers this object for both callback types, so every connection outcome of this client
	// arrives in the methods below.
	mGoogleApiClient = new GoogleApiClient.Builder(context)
			.addApi(Games.API).addScope(Games.SCOPE_GAMES)
			// add other APIs and scopes here as needed
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this).build();
	
	// Stored in the static field, so it replaces the Activity of any earlier init.
	GoogleServiceBridge.mContext = context;
	Log.d(TAG, "init google service");
}

/**
 * Returns true only when the client is already connected. When it is not and reconnect is set, it
 * starts an asynchronous connect with the given quiet mode but still returns false, so callers act
 * only on an existing connection.
 */
public boolean isSignedIn(boolean reconnect, boolean quietReconnection) {
	if (mGoogleApiClient != null) {
		if (mGoogleApiClient.isConnected()) {
			return true;
		} else {
			if (reconnect) {
				mQuietConnection = quietReconnection;
				mGoogleApiClient.connect();
			}
		}
	}
	return false;
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// 1661 is the request code that onConnectionFailed passes to startResolutionForResult.
	if (requestCode == 1661) { // RC_GAMES_ONCONNECTIONFAILED
		// Attempt to reconnect
		mResolvingError = false;
		// Called for every dialog result, matching the connectDialogWillShow call made before the
		// dialog opened.
		gSDelegate.connectDialogDidClose();
		if (resultCode == Activity.RESULT_OK) {
			// Prevents a second connect while one is already running or done.
			if (!(mGoogleApiClient.isConnecting()) && !(mGoogleApiClient.isConnected())) {
				mGoogleApiClient.connect();
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Dialog was cancelled by the user
			mQuietConnection = true;
		} else {
			// Display the error
			String errorCodeStr = activityResponseCodeToString(resultCode);
			gSDelegate.connectionFailed(errorCodeStr);
			Log.d(TAG, "google service failed to connect - no resolution, Error code:" + resultCode);
		}

	} else if (requestCode == 1663) {
		// 1663 comes from showAchievements. Closing with OK or CANCELED counts as a normal close;
		// any other code reports false.
		gSDelegate.achievementsDidClose(resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED);
		// Clears the pending screen, so a later onConnected does not reopen it.
		m_onConnectOperation = OnConnectOperation.NONE;
	} else if (requestCode == 1662) {
		// 1662 comes from both leaderboard intents in showLeaderboards.
		gSDelegate.leaderboardDidClose(resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED);
		m_onConnectOperation = OnConnectOperation.NONE;
	} 
}

// used for Google play game
@Override
public void onConnected(Bundle bundle) {
	// Returns to quiet mode, so a later drop only fails silently until the next full connect.
	mQuietConnection = true;
	// called after you've signed in successfully
	gSDelegate.socialServiceConnected();
	Log.d(TAG, "google service connected");
	// if needed
	if (this.m_onConnectOperation == OnConnectOperation.SHOW_LEADERBOARD) {
		showLeaderboards(m_onConnectLeaderboard);
	} else if (this.m_onConnectOperation == OnConnectOperation.SHOW_ACHIEVEMENTS) {
		showAchievements();
	}
	this.m_onConnectOperation = OnConnectOperation.NONE;
}

@Override
public void onConnectionFailed(ConnectionResult result) {
	// A resolution dialog is already open; further failures wait for its result in
	// onActivityResult.
	if (mResolvingError) {
		return;
	}

	// In quiet mode the failure and any pending screen are dropped with no callback to the
	// delegate.
	if (mQuietConnection) {
		mQuietConnection = true;
		this.m_onConnectOperation = OnConnectOperation.NONE;
	} else {
		if (result.hasResolution()) {
	
			try {
				// Set before the dialog starts, so connect calls made while it is open are
				// skipped.
				mResolvingError = true;
				gSDelegate.connectDialogWillShow();
				// The user's choice comes back in onActivityResult with request code 1661.
				result.startResolutionForResult(mContext, 1661);
				Log.d(TAG, "google service failed to connect - has resolution");
	
			} catch (IntentSender.SendIntentException e) {
				// Try connecting again
				mResolvingError = false;
				// After the send fails, the flag is cleared and a new connect starts; quiet mode
				// is still off, so another failure comes back to this branch.
				mGoogleApiClient.connect();
			}
		} else {
			// With no resolution, the delegate gets Play services' text for the error code.
			gSDelegate.connectionFailed(GooglePlayServicesUtil.getErrorString(result.getErrorCode()));
			Log.d(TAG, "google service failed to connect - no resolution, Error code:" + result.getErrorCode());
		}
	}
}

@Override
public void onConnectionSuspended(int cause) {
	// After a suspension, sign-in is quiet again and any pending screen is dropped.
	mQuietConnection = true;
	this.m_onConnectOperation = OnConnectOperation.NONE;
	// GoogleApiClient will attempt to reconnect when you call connect() again
	Log.d(TAG, "google service connection suspended");
}

@Override
public boolean revealAchievement(String achievement) {
	// A signed-out call starts a quiet reconnect, but the reveal is not retried when it connects.
	// Every path returns false.
	if (isSignedIn(true, true) == true) {
		String achievementId = mAchievement.getString(achievement);
		if (achievementId != null && !achievementId.isEmpty()) {
			Games.Achievements.reveal(mGoogleApiClient, achievementId);
		} else {
			Log.d(TAG, achievement + " achievementName is not define");
		}
	} else {
		Log.d(TAG, "Google service is not connected");
	}
	return false;
}

@Override
public boolean showAchievements() {
	// Set before the sign-in check, so that if the client is signed out, onConnected calls this
	// method again once the connect succeeds.
	this.m_onConnectOperation = OnConnectOperation.SHOW_ACHIEVEMENTS;
	boolean result = false;
	// A non-quiet reconnect, so a failed sign-in here can show a resolution dialog.
	if (isSignedIn(true,false) == true) {
		gSDelegate.achievementsWillShow();
		try {
			// The screen's close arrives in onActivityResult as request 1663.
			mContext.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), 1663);	
		} catch (ActivityNotFoundException e) {
			//it may happen in case of the user using an emulator without most common apps. showLeaderboard is waiting for result while Google UI is not displayed
			gSDelegate.achievementsDidClose(false); 
		}
		// True once the screen was requested, even if no activity could show it.
		result = true;
	} else {
		Log.d(TAG, "Google service is not connected");
	}
	return result;
}

@Override
public boolean showLeaderboards(String leaderboard) {
	// Remembered before the sign-in check, so the same leaderboard can be reopened from
	// onConnected.
	this.m_onConnectOperation = OnConnectOperation.SHOW_LEADERBOARD;
	this.m_onConnectLeaderboard = leaderboard;
	if (isSignedIn(true,false) == true) {

		// An empty name opens the list of all leaderboards; any other name must map to a non-empty
		// ID in mLeaderboard.
		if (leaderboard.isEmpty()) {
			gSDelegate.leaderboardWillShow();
			try {
				mContext.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), 1662);
			} catch (ActivityNotFoundException e) {
				gSDelegate.leaderboardDidClose(false);
			}
		} else {
			String leaderboardId = mLeaderboard.getString(leaderboard);
			if (leaderboardId != null && !leaderboardId.isEmpty()) {
				gSDelegate.leaderboardWillShow();
				try {
					mContext.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,leaderboardId), 1662);
				} catch (ActivityNotFoundException e) {
					// it may happen in case of the user using an emulator without
					// most common apps. showLeaderboard is waiting for result
					// while Google UI is not displayed
					gSDelegate.leaderboardDidClose(false);
				}
			} else {
				Log.d(TAG, leaderboard + " leaderboardName is not define");
				// An unknown name returns false without opening a screen.
				return false;
			}
		}
		return true;
	} else {
		Log.d(TAG, "Google service is not connected");
	}
	return false;
}

@Override
public boolean submitAchievements(final String achievement, final int progress) {
	// A signed-out call only starts a quiet reconnect; this submission is not retried. Every path
	// returns false.
	if (isSignedIn(true,true) == true) {
		String achievementId = mAchievement.getString(achievement);
		if (achievementId != null && !achievementId.isEmpty()) {
			// Loads the player's achievements without forcing a reload; SubmitAchievement applies
			// the progress once the load completes.
			Games.Achievements.load(mGoogleApiClient,false).setResultCallback(
					new SubmitAchievement(progress, achievementId,mGoogleApiClient));
		} else {
			Log.d(TAG, achievement + " achievementName is not define");
		}
	} else {
		Log.d(TAG, "Google service is not connected");
	}
	return false;
}

@Override
public boolean submitScore(String leaderboard, int score) {
	boolean returnValue = true;
	// Looked up before the sign-in check, so mLeaderboard must exist, which means init must have
	// run.
	String leaderboardId = mLeaderboard.getString(leaderboard);
	if (isSignedIn(true,true) == true) {
		if (leaderboardId != null && !leaderboardId.isEmpty()) {
			// Only queued here; the result is true once the call is made, not once the service
			// confirms the score.
			Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardId,score);
		} else {
			Log.d(TAG, leaderboard + " leaderboardName is not define");
			returnValue = false;
		}
	} else {
		Log.d(TAG, "Google service is not connected");
		returnValue = false;
	}
	return returnValue;
}

@Override
public boolean unlockAchievement(String achievement) {
	// A signed-out call only starts a quiet reconnect, and every path returns false.
	if (isSignedIn(true, true) == true) {
		String achievementId = mAchievement.getString(achievement);
		if (achievementId != null && !achievementId.isEmpty()) {
			Games.Achievements.unlock(mGoogleApiClient, achievementId);
		} else {
			Log.d(TAG, achievement + " achievementName is not define");
		}
	} else {
		Log.d(TAG, "Google service is not connected");
	}
	return false;
}

/**
 * Result callback that applies one progress value to one achievement ID after the achievement list
 * has loaded.
 */
public class SubmitAchievement implements
		ResultCallback<Achievements.LoadAchievementsResult> {
	String mAchievement;
	int mProgress;
	private final GoogleApiClient mGoogleApiClient;

	private SubmitAchievement(int progress, String achievement,final GoogleApiClient googleApiClient) {
		mProgress = progress;
		mAchievement = achievement;
		mGoogleApiClient = googleApiClient;
	}

	@Override
	public void onResult(LoadAchievementsResult result) {
		AchievementBuffer achievementBuffer = result.getAchievements();
		Achievement achievement;

		// Scans the loaded list for the stored ID and stops at the first match; an empty list
		// falls straight through to close.
		int bufferSize = achievementBuffer.getCount();
		if (bufferSize > 0) {
            for (int i = 0; i < bufferSize; i++) {
                achievement = achievementBuffer.get(i);
                if (mAchievement.equals(achievement.getAchievementId())) {
                    // An achievement that is already unlocked is left alone.
                    if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                        break;
                    }
                    // Incremental achievements take the progress as their step count. Others
                    // unlock only when the progress is exactly 100, so 99 does nothing.
                    if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                        Games.Achievements.setSteps(mGoogleApiClient, mAchievement, mProgress);
                    } else if (mProgress == 100) {
                        Games.Achievements.unlock(mGoogleApiClient, mAchievement);
                    }
                    break;
                }
            }
		}
		// Runs after the scan on every path, so the buffer is released whether or not a match was
		// found.
		achievementBuffer.close();

	}
}
}

// Stand-in for the Fyber SDK's video screen: a one-second video. Watched to the end it comes back with the
// engagement status CLOSE_FINISHED; left with the back button before, CLOSE_ABORTED.
package com.fyber.ads.videos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class RewardedVideoActivity extends Activity {
    private final Handler mHandler = new Handler();

    private void close(String status) {
        mHandler.removeCallbacksAndMessages(null);
        setResult(RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", status));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                close("CLOSE_FINISHED");
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        close("CLOSE_ABORTED");
    }
}

package com.privotec.publishingsdk.socialgame;

import android.app.Activity;
import android.content.Intent;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.SocialGameDelegate;

import java.util.Map;

/**
 * The social game service ServiceManager creates: GoogleServiceBridge set up with its four arguments, hearing the
 * activity results of its screens (request codes 1661 to 1663).
 */
public class SocialGameServiceImpl extends GoogleServiceBridge {
    private SocialGameServiceImpl(SocialGameDelegate delegate, Map<String, Object> leaderboards, Map<String, Object> achievements, Activity activity) {
        init(delegate, leaderboards, achievements, activity);
        ServiceManager.instance().getAppLifeCycleMgr().register(new AppLifeCycleDelegate() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                SocialGameServiceImpl.this.onActivityResult(requestCode, resultCode, data);
                return requestCode >= 1661 && requestCode <= 1663;
            }
        });
    }
}

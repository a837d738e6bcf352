package com.privotec.publishingsdk.core;

import java.util.Map;

/**
 * Initialization params for social game
 */
class ServiceManager$SocialGameParams {
    Map<String, Object> mLeaderboard;

    Map<String, Object> mAchievement;
    // owning service manager
    final ServiceManager serviceManager;

    ServiceManager$SocialGameParams(ServiceManager manager) {
        serviceManager = manager;
    }
}

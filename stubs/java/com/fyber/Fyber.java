// Stand-in for the Fyber SDK's entry point, which no registry here serves: with(appId, activity), the security
// token, start() gives the settings.
package com.fyber;

import android.app.Activity;

public class Fyber {
    public static volatile String appId;

    private Fyber(String id) {
        appId = id;
    }

    public static Fyber with(String id, Activity activity) {
        return new Fyber(id);
    }

    public Fyber withSecurityToken(String securityToken) {
        return this;
    }

    public Settings start() {
        return new Settings();
    }

    public static class Settings {
    }
}

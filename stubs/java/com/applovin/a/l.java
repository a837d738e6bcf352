// Stand-in for the AppLovin SDK's settings (AppLovinSdkSettings), under its obfuscated names: a(boolean) verbose
// logging, a(long) banner refresh.
package com.applovin.a;

public class l {
    public void a(boolean verboseLogging) {
    }

    public void a(long bannerAdRefreshSeconds) {
    }
}

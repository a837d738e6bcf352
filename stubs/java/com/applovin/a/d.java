// Stand-in for the AppLovin SDK's load listener (AppLovinAdLoadListener), under its obfuscated name.
package com.applovin.a;

public interface d {
    void adReceived(a_2 ad);
    void failedToReceiveAd(int errorCode);
}

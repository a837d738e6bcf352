// Stand-in for the AppLovin SDK's display listener (AppLovinAdDisplayListener), under its obfuscated name.
package com.applovin.a;

public interface c {
    void adDisplayed(a_2 ad);
    void adHidden(a_2 ad);
}

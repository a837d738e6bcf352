// Stand-in for the AppLovin SDK's click listener (AppLovinAdClickListener), under its obfuscated name.
package com.applovin.a;

public interface b {
    void adClicked(a_2 ad);
}

// Stand-in for the AppLovin SDK's ad sizes (AppLovinAdSize), under its obfuscated names: a banner, c interstitial.
package com.applovin.a;

public final class f {
    public static final f a = new f();
    public static final f c = new f();

    private f() {
    }
}

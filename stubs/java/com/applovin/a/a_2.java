// Stand-in for the AppLovin SDK's ad (AppLovinAd), under the obfuscated name the SDK's providers use.
package com.applovin.a;

public class a_2 {
}

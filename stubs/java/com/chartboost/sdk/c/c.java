// Stand-in for the Chartboost SDK's impression error (CBError.CBImpressionError), under the obfuscated name
// ChartboostImpl was written against.
package com.chartboost.sdk.c;

public enum c {
    NO_AD_FOUND
}

// Stand-in for the Chartboost SDK's logging level (CBLogging.Level), under the obfuscated name ChartboostImpl
// was written against.
package com.chartboost.sdk.b;

public enum b {
    NONE, ALL
}

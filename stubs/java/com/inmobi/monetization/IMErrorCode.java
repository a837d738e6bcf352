// Stand-in for the InMobi 4 SDK's error codes.
package com.inmobi.monetization;

public enum IMErrorCode {
    INVALID_REQUEST, NO_FILL
}

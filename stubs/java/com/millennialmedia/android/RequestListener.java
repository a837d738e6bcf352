// Stand-in for the Millennial Media SDK's request listener (RequestListener), under the obfuscated name the SDK's
// providers use.
package com.millennialmedia.android;

public interface cv {
    void requestCompleted(bf ad);
    void requestFailed(bf ad, bs error);
    void MMAdRequestIsCaching(bf ad);
    void MMAdOverlayLaunched(bf ad);
    void MMAdOverlayClosed(bf ad);
    void onSingleTap(bf ad);
}

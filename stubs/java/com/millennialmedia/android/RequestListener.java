// Stand-in for the Millennial Media SDK's RequestListener.
package com.millennialmedia.android;

public interface RequestListener {
    void requestCompleted(MMAd ad);
    void requestFailed(MMAd ad, MMException error);
    void MMAdRequestIsCaching(MMAd ad);
    void MMAdOverlayLaunched(MMAd ad);
    void MMAdOverlayClosed(MMAd ad);
    void onSingleTap(MMAd ad);
}

// Stand-in for Google Mobile Ads' AdRequest, which no registry here serves.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    final boolean mChildDirected;

    private AdRequest(boolean childDirected) {
        mChildDirected = childDirected;
    }

    /** For tests: read back what the request was tagged with. */
    public boolean isTaggedForChildDirectedTreatment() {
        return mChildDirected;
    }

    public static class Builder {
        private boolean mChildDirected;

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            mChildDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mChildDirected);
        }
    }
}

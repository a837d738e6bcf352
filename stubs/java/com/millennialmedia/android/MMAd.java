// Stand-in for the Millennial Media SDK's MMAd.
package com.millennialmedia.android;

public interface MMAd {
}

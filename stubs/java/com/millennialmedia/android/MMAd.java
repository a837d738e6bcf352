// Stand-in for the Millennial Media SDK's ad (MMAd), under the obfuscated name the SDK's providers use.
package com.millennialmedia.android;

public interface bf {
}

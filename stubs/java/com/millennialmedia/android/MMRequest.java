// Stand-in for the Millennial Media SDK's request (MMRequest), under the obfuscated name the SDK's providers use.
package com.millennialmedia.android;

public class cd {
}

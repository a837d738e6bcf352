// Stand-in for the Millennial Media SDK's MMRequest.
package com.millennialmedia.android;

public class MMRequest {
}

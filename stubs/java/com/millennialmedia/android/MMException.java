// Stand-in for the Millennial Media SDK's MMException, a request's error.
package com.millennialmedia.android;

public class MMException extends Exception {
    public MMException(String message) {
        super(message);
    }
}

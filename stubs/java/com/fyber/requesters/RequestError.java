// Stand-in for the Fyber SDK's request errors.
package com.fyber.requesters;

public enum RequestError {
    MISSING_APP_ID
}

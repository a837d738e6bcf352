/*
 * An empty interface: implementing it requires no methods at all.
 */
package com.privotec.publishingsdk.services;

public interface YouTubeWebView {
}

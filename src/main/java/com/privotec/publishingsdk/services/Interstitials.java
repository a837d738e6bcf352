/*
 * An empty interface; it declares no methods.
 */
package com.privotec.publishingsdk.services;

public interface Interstitials {
}

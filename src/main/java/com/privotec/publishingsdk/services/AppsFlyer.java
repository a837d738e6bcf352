/*
 * One call that reports a purchase, with price and currency both as strings.
 */
package com.privotec.publishingsdk.services;

public interface AppsFlyer {
    void reportPurchase(String purchasePrice, String currency);
}

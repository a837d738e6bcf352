/*
 * The three values RuntimeConfig.getStatus can return.
 */
package com.privotec.publishingsdk.services;

public enum RuntimeConfigStatus {
    Done, Aborted, Error
}

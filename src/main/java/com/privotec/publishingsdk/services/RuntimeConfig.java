/*
 * A single query returning a RuntimeConfigStatus value.
 */
package com.privotec.publishingsdk.services;

public interface RuntimeConfig {
    RuntimeConfigStatus getStatus();
}

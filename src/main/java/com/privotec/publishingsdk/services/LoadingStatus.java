/*
 * Declares no constants, so its only possible value is null.
 */
package com.privotec.publishingsdk.services;

public enum LoadingStatus {
}

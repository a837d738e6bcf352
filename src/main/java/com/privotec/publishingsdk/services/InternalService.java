package com.privotec.publishingsdk.services;

/**
 * A service the SDK keeps for itself.
 */
public interface InternalService {
}

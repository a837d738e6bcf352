/*
 * Three long constants for location manager attributes: 0, 1 and 2.
 */
package com.privotec.publishingsdk.services;

public interface LocationMgrAttributes {
    long LOCATION_MGR_ATTR_NO_SOURCE = 0;
    long LOCATION_MGR_ATTR_SOURCE_EXIST = 1;
    long LOCATION_MGR_ATTR_PLAYING_MUSIC = 2;
}

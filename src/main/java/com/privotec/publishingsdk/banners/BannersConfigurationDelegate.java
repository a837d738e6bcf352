/*
 * A callback told after each refresh of the banners configuration, with the fetch's flag.
 */
package com.privotec.publishingsdk.banners;

public interface BannersConfigurationDelegate {
    void onConfigurationUpdate(boolean valid);
}

/*
 * A Source that does nothing: enable is ignored, and close, isLocationReady and show all return
 * false, so nothing is ever shown.
 */
package com.privotec.publishingsdk.monetization;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;

public class None extends Source {

    public None(PublishingSDKAppInfo appInfo)
    {
        super(appInfo);
    }

	@Override
	public void enable(boolean flag) {
	}

	@Override
	public boolean close() {
		return false;
	}

	@Override
	public boolean isLocationReady(String location) {
		return false;
	}

	@Override
	public boolean show(String location) {
		return false;
	}
}

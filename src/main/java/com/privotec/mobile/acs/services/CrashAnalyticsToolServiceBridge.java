/*
 * Forwards breadcrumb calls to the crash monitoring service, which it looks up from ServiceManager
 * on every call. getCrashToolMgrService returns null when the ServiceManager instance or its
 * service is absent. Both public methods then do nothing instead of failing.
 */
package com.privotec.mobile.acs.services;

import com.google.inject.Singleton;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.CrashTool;

@Singleton
public class CrashAnalyticsToolServiceBridge{

	public void addBreadCrumb(String aString) {
		CrashTool crashMgrService = getCrashToolMgrService();
		if (null != crashMgrService) {
			crashMgrService.addBreadCrumb(aString);
		}
	}

	public void clearAllBreadCrumbs() {
		CrashTool crashMgrService = getCrashToolMgrService();
		if (null != crashMgrService) {
			crashMgrService.clearAllBreadCrumbs();
		}
	}

	CrashTool getCrashToolMgrService() {
		CrashTool crashMgrService = null;

		ServiceManager sm = ServiceManager.instance();
		if (null != sm) {
			crashMgrService = sm.getCrashMonitoringToolService();
		}
		return crashMgrService;
	}
}

package com.privotec.publishingsdk.core.utils.permissions;

public interface AndroidPermissionsWrapperDelegate {
    /**
     * @param result "permission;True|False;..." for each permission asked
     */
    void onRequestPermissionsResult(String result);
}

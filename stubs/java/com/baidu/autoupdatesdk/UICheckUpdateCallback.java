/** Stand-in for the app-update service's callback: told when an update check has finished. */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}

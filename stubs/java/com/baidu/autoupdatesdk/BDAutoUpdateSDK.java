/** Stand-in for the app-update service: it never finds an update and reports the check as done at once. */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {
    private BDAutoUpdateSDK() {
    }

    public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
        callback.onCheckComplete();
    }
}

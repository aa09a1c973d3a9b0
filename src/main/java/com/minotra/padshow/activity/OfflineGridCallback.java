/*
 * Relays grid device link events to an OfflineGridActivity, ignoring both while its linkState is
 * suspended.
 */
package com.minotra.padshow.activity;

import com.minotra.sharedme.AppContext;

public class OfflineGridCallback implements AppContext.GridListener {

    public OfflineGridActivity activity = null;

    public OfflineGridCallback(OfflineGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeviceConnected(String message) {
        if (activity.linkState.suspended)
            return;
        // A new connection clears the reconnect counter and replaces the status with an empty
        // message.
        activity.reconnectCount = 0;
        activity.showStatus("", 0);
    }

    @Override
    public void onDeviceUnlinked() {
        if (activity.linkState.suspended)
            return;
        activity.showStatus("展台设备未链接", 0);
    }
}

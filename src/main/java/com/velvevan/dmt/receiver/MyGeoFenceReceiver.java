/*
 * Reacts to a geofence broadcast: when its "event" extra marks entry or exit, it calls
 * DMTService.getInstance and then posts empty message 1 to DMTService's static handler.
 */
package com.velvevan.dmt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvevan.dmt.service.DMTService;

public class MyGeoFenceReceiver extends BroadcastReceiver {

    /**
     * Only intents with exactly this action string are handled, and any other action is ignored.
     */
    private static final String GEOFENCE_RECEIVER = "com.velvevan.dmt.GEOFENCErECEIVer";

    private static final int STATE_ENTER = 1;
    private static final int STATE_EXIT = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(GEOFENCE_RECEIVER)) {
            // A missing "event" extra reads as 0, so it matches neither case, as does any other
            // value, and nothing is sent.
            int state = intent.getExtras().getInt("event");
            // Entering and leaving the fence are handled the same way
            switch (state) {
                case STATE_ENTER:
                    // The returned instance is discarded, and only the static handler is used
                    // afterwards.
                    DMTService.getInstance();
                    DMTService.handler.sendEmptyMessage(1);
                    break;
                case STATE_EXIT:
                    DMTService.getInstance();
                    DMTService.handler.sendEmptyMessage(1);
                    break;
            }
        }
    }
}

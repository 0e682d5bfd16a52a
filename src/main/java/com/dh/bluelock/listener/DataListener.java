package com.dh.bluelock.listener;

/** What BluetoothBoardService tells its listener (the controller), on the main thread. */
public interface DataListener {
    /** BluetoothProfile.STATE_CONNECTED, or STATE_DISCONNECTED once no retry is left. */
    void onConnectionStateChange(int newState);

    /** Services found and notifications on: frames can be sent. */
    void onServicesDiscovered();

    /** One answer of the lock, as hex ("55AA..."). */
    void onDataReceived(String answer);
}

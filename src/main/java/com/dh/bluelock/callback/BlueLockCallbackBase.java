/*
 * Default, do-nothing receiver for the lock SDK's events: BluetoothController calls these methods
 * on the main thread, and a subclass overrides just the events it needs.
 */
package com.dh.bluelock.callback;

import com.dh.bluelock.object.LEDevice;

/**
 * Callback base of BluetoothController: every event is a no-op, so a subclass overrides only the
 * ones it needs. The controller reports: onConnecting(int), onConnected(int,int) connected and
 * ready, onDisconnected(int,int), onDeviceFound(LEDevice,int,int) lock found (rssi, callback type),
 * onScanEnd(int), onUnlockResult(int,int,String...) unlock result (0 = opened; op code; the lock's
 * answer), onKeypadPasswordSet(int) keypad password set (0 = ok).
 */
public abstract class BlueLockCallbackBase {
    /**
     * From the controller, answer holds one element, the lock's whole reply frame as hex, and
     * opCode is the unlock command code.
     */
    public void onUnlockResult(int result, int opCode, String... answer) {
    }

    public void onDeviceFound(LEDevice device, int rssi, int callbackType) {
    }

    public void onScanEnd(int status) {
    }

    /**
     * The controller calls this as onConnected(0, 1) only after services are discovered, when the
     * pending frame can go out.
     */
    public void onConnected(int status, int state) {
    }

    public void onConnecting(int status) {
    }

    public void onDisconnected(int status, int state) {
    }

    public void onKeypadPasswordSet(int result) {
    }

    public void onKeypadPasswordDeleted(int result) {
    }

    public void onDevicePasswordChanged(int result) {
    }

    public void onDeviceNameChanged(int result) {
    }

    public void onDeviceConfigRead(int i1, int i2, int i3, int i4, int i5) {
    }

    public void onDeviceConfigRead(int i1, int i2, int i3, int i4, int i5, int i6) {
    }

    public void onDeviceConfigSet(int result) {
    }

    public void onDeviceInfoRead(int status, String info, int value) {
    }
}

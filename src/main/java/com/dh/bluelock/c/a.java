package com.dh.bluelock.c;

import com.dh.bluelock.object.LEDevice;

/**
 * Callback base of BluetoothController: every event is a no-op, so a subclass overrides only the
 * ones it needs. The controller reports: b(int) connecting, a(int,int) connected and ready,
 * b(int,int) disconnected, a(LEDevice,int,int) lock found (rssi, callback type), a(int) scan end,
 * a(int,int,String...) unlock result (0 = opened; op code; the lock's answer), h(int) keypad
 * password set (0 = ok).
 */
public abstract class a {
    public void a(int result, int opCode, String... answer) {
    }

    public void a(LEDevice device, int rssi, int callbackType) {
    }

    public void a(int status) {
    }

    public void a(int status, int state) {
    }

    public void b(int status) {
    }

    public void b(int status, int state) {
    }

    public void h(int result) {
    }

    public void i(int result) {
    }

    public void d(int result) {
    }

    public void e(int result) {
    }

    public void a(int i1, int i2, int i3, int i4, int i5) {
    }

    public void a(int i1, int i2, int i3, int i4, int i5, int i6) {
    }

    public void c(int result) {
    }

    public void a(int status, String info, int value) {
    }
}

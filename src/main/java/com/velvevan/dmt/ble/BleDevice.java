/*
 * Holds one door found by a scan: the BluetoothDevice to connect to, the id read from its
 * advertisement, and the absolute signal strength. It also holds a password that the caller sets
 * before RongClient builds the open or change-password frame from it.
 */
package com.velvevan.dmt.ble;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的一个自己的门禁（MT 门）。设备号来自广播，密码由开门前的钥匙（reserved1）给出。
 */
public class BleDevice {
    private final BluetoothDevice device;
    private final String deviceId;
    private final int rssi;
    /**
     * The only mutable field; it is null until setPassword is called.
     */
    private String password;

    BleDevice(BluetoothDevice device, String deviceId, int rssi) {
        this.device = device;
        this.deviceId = deviceId;
        this.rssi = rssi;
    }

    /** 设备号，与服务器的 deviceid 对应（含 "MT"，打卡门含 "MT1"）。 */
    public String getDeviceId() {
        return deviceId;
    }

    /** 蓝牙名称（只用于日志）。 */
    public String getName() {
        return device.getName();
    }

    /** 信号强度的绝对值（-60 dBm 记为 60），与钥匙的 rssi 比较：越大越远。 */
    public int getRssi() {
        return rssi;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    String getPassword() {
        return password;
    }

    BluetoothDevice getBluetoothDevice() {
        return device;
    }
}

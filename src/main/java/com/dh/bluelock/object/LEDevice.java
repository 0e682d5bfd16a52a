/*
 * Immutable value: the constructor sets all four final fields once, so rssi is the signal strength
 * of the one advertisement the scan built it from.
 */
package com.dh.bluelock.object;

/**
 * A lock found by BluetoothController's scan. Each lock advertises its device id (ASCII, e.g.
 * "DHA0000001") as manufacturer-specific data under the product code FrameCodec.getFf9bValue()
 * (0xFF9B); that id is what a key's deviceid matches. The MAC is the BLE address the GATT
 * connection goes to; the name is the advertised local name.
 */
public class LEDevice {
    private final String deviceId;
    private final String macAddress;
    private final String name;
    private final int rssi;

    public LEDevice(String deviceId, String macAddress, String name, int rssi) {
        this.deviceId = deviceId;
        this.macAddress = macAddress;
        this.name = name;
        this.rssi = rssi;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * runJob compares this address to decide whether an open link to the same lock can be reused.
     */
    public String getMacAddress() {
        return macAddress;
    }

    /** 设备名字 (advertised name). */
    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }
}

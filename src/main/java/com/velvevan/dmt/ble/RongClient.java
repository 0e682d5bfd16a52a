/*
 * Runs the phone side of the door protocol. startScan listens for advertisements that carry the
 * door service data, reports each door once through the BleConnector callback, and when the given
 * time runs out stops and reports the end of the scan. openDoor and changePassword each open a
 * fresh GATT connection with their own Command, which steps from connect to discovery, write and
 * read before closing and reporting one result. One callback from setCallback serves scanning and
 * both commands, so it must be set first. Scan state (scanner, found, the pending end timer) lives
 * in the single instance.
 */
package com.velvevan.dmt.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 自己的门禁（MT 门）的蓝牙 LE 客户端（名字是旧的，与融云无关）。
 * 协议：门禁广播 16 位服务数据 0xFFF0 = 设备号（ASCII，如 "MT20000001"）。
 * GATT 服务 0xFFF0 有一个可写可读的特征 0xFFF1：写入一帧 ASCII 命令，再读该特征得到回答。
 *   "OPEN:<密码>"             开门
 *   "SETPWD:<旧密码>:<新密码>"  改密码
 * 回答 "0" = 成功，"1" = 拒绝；连不上或没有该服务也记为 "1"。
 */
public class RongClient {
    private static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID COMMAND_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * Single shared client; the Context from the first getInstance call is kept and later
     * arguments are ignored.
     */
    private static RongClient instance;
    private final Context context;
    /**
     * Bound to the main looper, so the scan-end timeout always runs on the main thread whatever
     * thread startScan is called from.
     */
    private final Handler timer = new Handler(Looper.getMainLooper());
    /**
     * Addresses already reported in the current scan; the set is emptied at each startScan, so a
     * door is reported again in the next scan.
     */
    private final Set<String> found = new HashSet<>();
    private BleConnector callback;
    private BluetoothLeScanner scanner;

    private RongClient(Context context) {
        this.context = context;
    }

    public static synchronized RongClient getInstance(Context context) {
        if (instance == null) {
            instance = new RongClient(context);
        }
        return instance;
    }

    public void setCallback(BleConnector callback) {
        this.callback = callback;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            // Advertisements without the door service data yield null and are ignored, so other
            // BLE devices never reach the callback.
            byte[] id = record == null ? null : record.getServiceData(new ParcelUuid(SERVICE_UUID));
            // 每台门禁每次扫描只报一次
            if (id != null && found.add(result.getDevice().getAddress())) {
                // The id bytes become text with the platform default charset, and RSSI is stored
                // as an absolute value, e.g. -72 dBm becomes 72.
                callback.onDeviceFound(new BleDevice(result.getDevice(), new String(id), Math.abs(result.getRssi())));
            }
        }
    };

    private final Runnable scanEnd = new Runnable() {
        @Override
        public void run() {
            stopScan();
            callback.onScanEnd();
        }
    };

    /** 扫描 ms 毫秒；到时报扫描结束（提前 stopScan 也到时才报）。 */
    public synchronized void startScan(int ms) {
        // Stopping the old scan and cancelling its pending end first means a restart produces a
        // single scan-end report, timed from this call.
        stopScan();
        timer.removeCallbacks(scanEnd);
        found.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter or no LE scanner nothing is scanned, but the timer below still fires, so
        // the caller still gets a scan-end report with no devices.
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            // A null filter list matches every advertisement; the door filtering happens in
            // onScanResult by service data.
            scanner.startScan(null, new ScanSettings.Builder().build(), scanCallback);
        }
        timer.postDelayed(scanEnd, ms);
    }

    public synchronized void stopScan() {
        // Nulling scanner makes a second call do nothing; scanEnd stays posted, so the scan-end
        // report still comes at the timeout.
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    /** 用 setPassword 给的密码开门，结果 "0"/"1" 经回调报出。 */
    public void openDoor(BleDevice device) {
        // autoConnect false requests a direct connection, and each call builds a new Command so
        // its done flag covers only this connection.
        device.getBluetoothDevice().connectGatt(context, false, new Command("OPEN:" + device.getPassword(), false));
    }

    /** 把门禁密码从 setPassword 给的旧密码改为 newPassword。 */
    public void changePassword(BleDevice device, String newPassword) {
        // Old and new passwords follow the command, separated by colons, e.g. 1234 and 5678 give
        // "SETPWD:1234:5678"; passwordChange true routes the reply to onPasswordChanged.
        device.getBluetoothDevice().connectGatt(context, false,
                new Command("SETPWD:" + device.getPassword() + ":" + newPassword, true));
    }

    /** 一次连接：连上 → 找服务 → 写命令 → 读回答 → 断开并报结果。 */
    private class Command extends BluetoothGattCallback {
        private final String frame;
        private final boolean passwordChange;
        /**
         * Set by the first finish, so one connection reports once even if a disconnect callback
         * follows a result already reported.
         */
        private boolean done;

        Command(String frame, boolean passwordChange) {
            this.frame = frame;
            this.passwordChange = passwordChange;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any state other than connected, including the disconnect after a failed connect,
            // ends the command with "1".
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else {
                finish(gatt, "1");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // A connected device without the door service is reported as refused.
            if (service == null) {
                finish(gatt, "1");
                return;
            }
            BluetoothGattCharacteristic command = service.getCharacteristic(COMMAND_UUID);
            // The reply is read only after the write is acknowledged in onCharacteristicWrite,
            // which keeps the write and read from overlapping on one GATT link.
            command.setValue(frame.getBytes());
            gatt.writeCharacteristic(command);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                gatt.readCharacteristic(characteristic);
            } else {
                finish(gatt, "1");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A successful read passes the door's reply text through unchanged, so any reply other
            // than "0" counts as failure where the result is compared with "0".
            finish(gatt, status == BluetoothGatt.GATT_SUCCESS ? new String(characteristic.getValue()) : "1");
        }

        private void finish(BluetoothGatt gatt, String result) {
            if (done) {
                return;
            }
            done = true;
            // The link is released before the result is reported, so whatever the handler starts
            // next does not share this connection.
            gatt.disconnect();
            gatt.close();
            if (passwordChange) {
                callback.onPasswordChanged(result);
            } else {
                callback.onOpenResult(result);
            }
        }
    }
}

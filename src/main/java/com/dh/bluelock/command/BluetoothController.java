/*
 * Drives the lock SDK from the app side: a BLE scan reports advertising locks, and each unlock or
 * keypad-password request becomes a job that reuses or opens a GATT link through
 * BluetoothBoardService. All state (scan flags, seen, target, pendingFrame, ready) is touched only
 * in runnables posted to the main-thread handler or in the service's main-thread callbacks, so no
 * locking is used. A job parks its frame in pendingFrame, onServicesDiscovered sends it, and
 * onDataReceived reports the answer and ends the link. setCallback must come before any scan or
 * job, because every path calls the callback directly.
 */
package com.dh.bluelock.command;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dh.bluelock.callback.BlueLockCallbackBase;
import com.dh.bluelock.codec.FrameCodec;
import com.dh.bluelock.listener.DataListener;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.service.BluetoothBoardService;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Entry point of the lock SDK: BLE scan for locks, and one job per connection (unlock, or set the
 * keypad password with an expiry date). A job binds BluetoothBoardService, connects to the lock,
 * sends the frame built by FrameCodec once the link is ready, reports the lock's answer to the
 * callback and disconnects. All work runs on the main thread; callers may call from any thread.
 */
public class BluetoothController implements DataListener {
    // 命令码: 开门 (frame 1B: device id, password, time) and 设置按键密码 (frame 23, with expiry)
    static final int OP_UNLOCK = 0x1B;
    static final int OP_KEYPAD_PASSWORD = 0x23;

    /**
     * Created lazily under the class lock; it holds the application context, so it keeps no
     * Activity alive.
     */
    private static BluetoothController instance;
    BluetoothBoardService boardService;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BlueLockCallbackBase callback;
    private int scanMode;
    private List<ScanFilter> scanFilters;
    private boolean allowDuplicates;
    private BluetoothLeScanner scanner;
    private boolean scanning;
    /**
     * MACs already reported during the current scan; cleared at each scan start.
     */
    private final Set<String> seen = new HashSet<>();
    private LEDevice target;
    private String pendingFrame;
    /**
     * True between service discovery and the next disconnect or handled answer; runJob reuses the
     * link only while it is set.
     */
    private boolean ready;

    private BluetoothController(Context context) {
        this.context = context;
    }

    /** One controller per application. */
    public static synchronized BluetoothController getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothController(context.getApplicationContext());
        }
        return instance;
    }

    /** scanMode as ScanSettings (2 = low latency); filters null = every device; duplicates: report each advertisement. */
    public void setScanMode(int scanMode, List<ScanFilter> filters, boolean allowDuplicates) {
        this.scanMode = scanMode;
        this.scanFilters = filters;
        this.allowDuplicates = allowDuplicates;
    }

    public void setCallback(BlueLockCallbackBase callback) {
        this.callback = callback;
    }

    /**
     * Scans for ms milliseconds: each lock goes to onDeviceFound(LEDevice, rssi, type), the end to
     * onScanEnd(0) (onScanEnd(1): Bluetooth off).
     */
    public void startScan(final int ms) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Ends any running scan first, reporting onScanEnd(0) for it, and drops that
                // scan's pending timeout, so two scans never overlap.
                handler.removeCallbacks(scanEnd);
                scanEnd.run();
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
                // With no adapter or with Bluetooth off the LE scanner is null, so the caller gets
                // onScanEnd(1) and nothing starts.
                if (scanner == null) {
                    callback.onScanEnd(1);
                    return;
                }
                seen.clear();
                scanning = true;
                scanner.startScan(scanFilters, new ScanSettings.Builder().setScanMode(scanMode).build(), scanCallback);
                // The timeout runs scanEnd, the same path stopScan takes.
                handler.postDelayed(scanEnd, ms);
            }
        });
    }

    public void stopScan() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(scanEnd);
                scanEnd.run();
            }
        });
    }

    private final Runnable scanEnd = new Runnable() {
        @Override
        public void run() {
            // The scanning flag makes this idempotent: once the timeout has fired, a later
            // stopScan reports nothing more.
            if (scanning) {
                scanning = false;
                scanner.stopScan(scanCallback);
                callback.onScanEnd(0);
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results arriving after scanEnd are dropped through the scanning flag; with
            // allowDuplicates false, seen.add is false for a MAC already reported, so a lock
            // advertising ten times shows up once per scan.
            ScanRecord record = result.getScanRecord();
            byte[] id = record == null ? null : record.getManufacturerSpecificData(FrameCodec.getFf9bValue());
            String mac = result.getDevice().getAddress();
            // Devices without the product code are no locks.
            if (!scanning || id == null || (!allowDuplicates && !seen.add(mac))) {
                return;
            }
            // The manufacturer bytes are read as US-ASCII to give the device id; rssi is the
            // strength of this one advertisement.
            LEDevice device = new LEDevice(new String(id, StandardCharsets.US_ASCII), mac, record.getDeviceName(), result.getRssi());
            callback.onDeviceFound(device, result.getRssi(), callbackType);
        }
    };

    /** Opens the lock: password is the lock's open password; the result goes to onUnlockResult(int, int, String...). */
    public void unlock(LEDevice device, String deviceId, String password) {
        runJob(device, FrameCodec.buildUnlockFrame(idHex(deviceId), password));
    }

    /** Sets the keypad password newPassword, valid until year-month-day; the result goes to onKeypadPasswordSet(int). */
    public void setKeypadPassword(LEDevice device, String deviceId, String password, int channel, String passwordHex, String newPassword,
                  int year, int month, int day) {
        runJob(device, FrameCodec.buildKeypadPasswordFrame(idHex(deviceId), password, channel, passwordHex, newPassword, year, month, day));
    }

    // Frames carry hex only: the device id travels as the hex of its ASCII bytes.
    private static String idHex(String deviceId) {
        // For example, deviceId "AB" becomes the hex of the bytes 0x41 0x42.
        return FrameCodec.bytesToHex(deviceId.getBytes(StandardCharsets.US_ASCII));
    }

    private void runJob(final LEDevice device, final String frame) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The link is reused only if it is ready and goes to the same MAC; otherwise the
                // frame waits in pendingFrame until onServicesDiscovered.
                boolean linked = ready && target != null && target.getMacAddress().equals(device.getMacAddress());
                target = device;
                // Only the latest frame is kept: a second job posted before the link is ready
                // replaces the first job's frame.
                pendingFrame = frame;
                if (linked) {
                    sendPending();
                    return;
                }
                ready = false;
                callback.onConnecting(0);
                // The first job binds the service and hands the device to the connection object;
                // later jobs connect through the bound service directly.
                if (boardService == null) {
                    context.bindService(new Intent(context, BluetoothBoardService.class),
                            new BoardServiceConnection(BluetoothController.this, device), Context.BIND_AUTO_CREATE);
                } else {
                    boardService.connect(device.getMacAddress());
                }
            }
        });
    }

    private void sendPending() {
        // Clearing the frame after the write makes each frame go out once; while no service is
        // bound the frame stays parked.
        if (pendingFrame != null && boardService != null) {
            boardService.send(pendingFrame);
            pendingFrame = null;
        }
    }

    /** The bound service went away: no link, nothing to send. */
    void resetConnection() {
        ready = false;
        target = null;
        pendingFrame = null;
    }

    @Override
    public void onConnectionStateChange(int newState) {
        // Only disconnects are reported here; a connected state waits for service discovery before
        // onConnected is called.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            ready = false;
            callback.onDisconnected(0, newState);
        }
    }

    @Override
    public void onServicesDiscovered() {
        // ready is set before sending, so jobs posted after this reuse the link.
        ready = true;
        callback.onConnected(0, 1);
        sendPending();
    }

    @Override
    public void onDataReceived(String answer) {
        String result = FrameCodec.parseResultByte(answer);
        // Answers without a result byte, and answers to other op codes, are ignored and the link
        // stays open.
        if (result.isEmpty()) {
            return;
        }
        // The result byte as a number: for example "00" gives 0, which the callback reads as
        // opened or ok.
        int code = FrameCodec.parseHex(result);
        int op = FrameCodec.parseOpCode(answer);
        if (op == OP_UNLOCK) {
            callback.onUnlockResult(code, op, answer);
        } else if (op == OP_KEYPAD_PASSWORD) {
            callback.onKeypadPasswordSet(code);
        } else {
            return;
        }
        // ready is cleared before disconnecting, so a job posted meanwhile reconnects instead of
        // writing to a closing link.
        ready = false;
        boardService.disconnect();
    }
}

/*
 * Keeps at most one BluetoothGatt at a time. connect opens it, and initCharacteristics caches the
 * write and notify characteristics until close or clearCache. onConnected either reuses that cache
 * and reports ready at once, or queues discovery on boardHandler. State reaches the DataListener
 * through stateHandler on the main thread. Incoming notifications become hex and are posted to
 * boardHandler, and deliver passes answers on to the listener. send returns false until the write
 * characteristic is known.
 */
package com.dh.bluelock.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.dh.bluelock.codec.FrameCodec;
import com.dh.bluelock.listener.DataListener;

import java.util.UUID;

/**
 * Bound service holding one GATT link to one lock. Frames (hex) go out through the lock's write
 * characteristic as bytes; the lock answers through its notify characteristic, and each answer
 * reaches the listener as hex on the main thread.
 */
public class BluetoothBoardService extends Service {
  /**
   * The lock's GATT service and its write and notify characteristics, all looked up by
   * initCharacteristics.
   */
  public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
  public static final UUID WRITE_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
  public static final UUID NOTIFY_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
  // Client Characteristic Configuration: switches notifications on
  public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

  BluetoothGattCharacteristic writeCharacteristic;
  BluetoothGattCharacteristic notifyCharacteristic;
  BluetoothGatt bluetoothGatt;
  final Handler boardHandler = new BoardHandler(this);
  String deviceAddress;
  /**
   * STATE_CONNECTING while connectGatt is pending; close sets it back to STATE_DISCONNECTED.
   */
  int connectionState = BluetoothProfile.STATE_DISCONNECTED;
  long connectedTime;
  boolean retryDisabled;
  int retryTime;
  // what 1: connection state, what 2: services discovered; obj is the state as text
  final Handler stateHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      // Messages that arrive before setListener are dropped.
      if (listener == null) {
        return;
      }
      if (msg.what == 1) {
        listener.onConnectionStateChange(Integer.parseInt((String) msg.obj));
      } else if (msg.what == 2) {
        listener.onServicesDiscovered();
      }
    }
  };
  private final BoardGattCallback gattCallback = new BoardGattCallback(this);
  private final IBinder binder = new BoardServiceBinder(this);
  private BluetoothAdapter adapter;
  private DataListener listener;

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onDestroy() {
    close();
    super.onDestroy();
  }

  public boolean initialize() {
    BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    adapter = manager == null ? null : manager.getAdapter();
    // False when the device has no Bluetooth; connect then always returns false.
    return adapter != null;
  }

  public void setListener(DataListener listener) {
    this.listener = listener;
  }

  /** Connects to the lock at this MAC; the link already open to it is reused. */
  public boolean connect(String address) {
    if (adapter == null || address == null) {
      return false;
    }
    // A new connect turns retries back on after disconnectNow switched them off.
    retryDisabled = false;
    // For the same lock with a GATT object still held, that object reconnects instead of a second
    // one being opened.
    if (address.equals(deviceAddress) && bluetoothGatt != null) {
      return bluetoothGatt.connect();
    }
    // Any link to another lock is closed first, so only one GATT object exists.
    close();
    BluetoothDevice device = adapter.getRemoteDevice(address);
    deviceAddress = address;
    connectionState = BluetoothProfile.STATE_CONNECTING;
    // autoConnect false asks for a direct connection; a null result means the stack refused it.
    bluetoothGatt = device.connectGatt(this, false, gattCallback);
    return bluetoothGatt != null;
  }

  /** Ends the link once the queued work is done; no reconnect follows. */
  public void disconnect() {
    // The request is queued on boardHandler as message 13 rather than done at once, so it comes
    // after the messages already queued.
    boardHandler.sendEmptyMessage(13);
  }

  public void close() {
    if (bluetoothGatt == null) {
      return;
    }
    // close releases the GATT client; the cached characteristics belong to it and are dropped with
    // it.
    bluetoothGatt.close();
    bluetoothGatt = null;
    writeCharacteristic = null;
    notifyCharacteristic = null;
    connectionState = BluetoothProfile.STATE_DISCONNECTED;
  }

  /** Writes one frame (hex, "AA55...") to the lock. */
  public boolean send(String frame) {
    if (bluetoothGatt == null || writeCharacteristic == null) {
      return false;
    }
    FrameCodec.logDebug("send: " + frame);
    // The hex frame is written as raw bytes; the result is false when the stack does not accept
    // the write.
    writeCharacteristic.setValue(FrameCodec.hexToBytes(frame));
    return bluetoothGatt.writeCharacteristic(writeCharacteristic);
  }

  void initCharacteristics() {
    // Either characteristic stays null when the lock lacks it, and send then refuses.
    BluetoothGattService service = bluetoothGatt == null ? null : bluetoothGatt.getService(SERVICE_UUID);
    if (service != null) {
      writeCharacteristic = service.getCharacteristic(WRITE_UUID);
      notifyCharacteristic = service.getCharacteristic(NOTIFY_UUID);
    }
  }

  // The characteristics are found again by the next discovery.
  void clearCache() {
    writeCharacteristic = null;
    notifyCharacteristic = null;
  }

  void discoverServices() {
    bluetoothGatt.discoverServices();
  }

  // A link back with known characteristics (a retry that kept the cache) needs no discovery.
  void onConnected() {
    if (writeCharacteristic != null && notifyCharacteristic != null) {
      onDiscovered();
      // Message 2 makes stateHandler call onServicesDiscovered; its text payload is not read.
      stateHandler.obtainMessage(2, connectionState + "").sendToTarget();
    } else {
      // Otherwise message 12 is queued, which cancelDiscovery removes.
      boardHandler.sendEmptyMessage(12);
    }
  }

  void onDiscovered() {
    if (bluetoothGatt == null || notifyCharacteristic == null) {
      return;
    }
    // Enabling notification locally is not enough: the CCC descriptor write asks the lock itself
    // to send notifications.
    bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true);
    BluetoothGattDescriptor ccc = notifyCharacteristic.getDescriptor(CCC_UUID);
    if (ccc != null) {
      ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      bluetoothGatt.writeDescriptor(ccc);
    }
  }

  // Data in from the lock: handed to the host through boardHandler (what 5).
  void onDataIn(BluetoothGattCharacteristic characteristic) {
    byte[] value = characteristic.getValue();
    // Empty or missing values are dropped, so no empty answer is posted.
    if (value != null && value.length > 0) {
      boardHandler.obtainMessage(5, FrameCodec.bytesToHex(value)).sendToTarget();
    }
  }

  void deliver(String answer) {
    if (listener != null) {
      listener.onDataReceived(answer);
    }
  }

  void cancelDiscovery() {
    boardHandler.removeMessages(12);
  }

  void resetRetry() {
    retryTime = 0;
  }

  void disconnectNow() {
    // retryDisabled is set before the disconnect request, so it is already true when the
    // disconnect is reported.
    retryDisabled = true;
    if (bluetoothGatt != null) {
      bluetoothGatt.disconnect();
    }
  }
}

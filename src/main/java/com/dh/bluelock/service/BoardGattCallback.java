/*
 * Receives Bluetooth GATT callbacks for one BluetoothBoardService and turns them into calls on
 * that service and messages on its stateHandler. A change to a characteristic, or a successful
 * read of one, passes that characteristic to onDataIn. A connection records the state and the
 * connect time. A disconnection either reconnects or closes the service. Successful discovery
 * resets the retry count and posts a message with what 2, while connection changes post what 1.
 * All shared state lives on the board object, which this callback reads and writes directly.
 */
package com.dh.bluelock.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.os.Message;

import com.dh.bluelock.codec.FrameCodec;

final class BoardGattCallback extends BluetoothGattCallback {
  final BluetoothBoardService board;

  BoardGattCallback(BluetoothBoardService bluetoothBoardService){
    this.board = bluetoothBoardService;
  }

  @Override
  public void onCharacteristicChanged(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic) {
    // If either characteristic is still null, they are looked up again before the data is passed
    // on.
    if (board.writeCharacteristic == null || board.notifyCharacteristic == null) {
      board.initCharacteristics();
    }
    board.onDataIn(characteristic);
  }

  @Override
  public void onCharacteristicRead(BluetoothGatt gatt,
                                   BluetoothGattCharacteristic characteristic,
                                   int status) {
    // Unlike the other callbacks, a read re-initializes the characteristics every time, then
    // forwards the value only when the read succeeded.
    board.initCharacteristics();
    if (status == BluetoothGatt.GATT_SUCCESS) {
      board.onDataIn(characteristic);
    } else {
      board.clearCache();
    }
  }


  @Override
  public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    FrameCodec.logDebug("*********" +
        "DeviceAddr: " + board.deviceAddress + " oldState: " + status + " newState: " + newState);
    board.connectionState = newState;
    if (newState == BluetoothProfile.STATE_CONNECTED) {
      board.connectedTime = System.currentTimeMillis();
      board.onConnected();
      if (board.writeCharacteristic == null || board.notifyCharacteristic == null) {
        board.initCharacteristics();
      }
      FrameCodec.logDebug("Connected to GATT server.\nAttempting to start service discovery:");
    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
      // Reconnect up to twice unless retrying is disabled
      if (!board.retryDisabled && board.retryTime < 2) {
        // The first reconnect (retryTime 0) goes straight back to connect, and the second
        // (retryTime 1) clears the cache first. At retryTime 2 control falls through to the
        // teardown below.
        if (board.retryTime > 0) {
          board.clearCache();
          FrameCodec.logDebug("clearCache BLE");
        }
        board.retryTime++;
        BluetoothDevice device = gatt.getDevice();
        board.connect(device.getAddress());
        FrameCodec.logDebug("connect retryTime:  " + board.retryTime);
        // Returning here means no state message is posted for a disconnect that is being retried.
        return;
      }
      // Retries are used up or disabled here, so the count is reset and a later connection gets
      // its two retries again. Then the service is closed.
      board.cancelDiscovery();
      board.resetRetry();
      FrameCodec.logDebug("Disconnected from GATT server.");
      board.close();
    }

    // Reached for every state except a retried disconnect, including intermediate states. The
    // state number is sent as a string.
    Message msg = new Message();
    msg.what = 1;
    msg.obj = board.connectionState + "";
    board.stateHandler.sendMessage(msg);
  }

  @Override
  public void onServicesDiscovered(BluetoothGatt gatt, int status) {
    board.initCharacteristics();
    if (status == BluetoothGatt.GATT_SUCCESS) {
      // Reset so that a later disconnect gets its two reconnect attempts again.
      board.retryTime = 0;
      board.onDiscovered();
      board.initCharacteristics();
      Message msg = new Message();
      msg.what = 2;
      msg.obj = board.connectionState + "";
      board.stateHandler.sendMessage(msg);
    } else {
      board.clearCache();
      FrameCodec.logDebug("onServicesDiscovered received: " + status);
    }
  }
}

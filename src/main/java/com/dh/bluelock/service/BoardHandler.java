/*
 * Runs queued work for BluetoothBoardService on the handler's thread. Message 5 hands a non-empty
 * string to deliver, 12 starts service discovery when a characteristic is missing, and 13
 * disconnects.
 */
package com.dh.bluelock.service;

import android.os.Handler;
import android.os.Message;

import com.dh.bluelock.codec.FrameCodec;

final class BoardHandler extends Handler {
  final BluetoothBoardService board;

  BoardHandler(BluetoothBoardService bluetoothBoardService){
    board = bluetoothBoardService;
  }

  @Override public final void handleMessage(Message message){
    String s = (String)message.obj;
    switch (message.what) {

      case 5: {
        if (s != null && (!s.isEmpty())) {
          FrameCodec.logDebug("MSG_WHAT_SEND_MSG_TO_HOST");
          board.deliver(s);
        }
        break;
      }

      case 12:
        // Dropping other pending 12 messages collapses repeated requests into one discovery.
        board.boardHandler.removeMessages(12);
        if ((board.writeCharacteristic == null || board.notifyCharacteristic == null) && board.bluetoothGatt != null) {
          board.discoverServices();
        }
        break;

      case 13:
        board.disconnectNow();
        break;
    }
  }

}

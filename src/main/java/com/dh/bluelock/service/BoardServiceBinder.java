/*
 * Binder for in-process clients: getService returns the service object itself, not a proxy.
 */
package com.dh.bluelock.service;

import android.os.Binder;

/** Local binder: hands the bound BluetoothBoardService to BoardServiceConnection. */
public class BoardServiceBinder extends Binder {
  private final BluetoothBoardService service;

  BoardServiceBinder(BluetoothBoardService service) {
    this.service = service;
  }

  public BluetoothBoardService getService() {
    return service;
  }
}

/*
 * Connects Android service binding to the controller. On connect it casts the binder to
 * BoardServiceBinder and stores its service in the controller's boardService. It then registers
 * the controller as listener, initializes the service and, when a device address is present,
 * starts connecting. On disconnect it detaches and closes the service, then resets the controller.
 */
package com.dh.bluelock.command;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.dh.bluelock.codec.FrameCodec;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.service.BoardServiceBinder;

final class BoardServiceConnection implements ServiceConnection {
    private final String logTag;
    final BluetoothController manager;
    private LEDevice device;

    public BoardServiceConnection(BluetoothController manager, LEDevice device) {
        this.manager = manager;
        this.logTag = "ServiceConn";
        this.device = device;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        BoardServiceBinder binder = (BoardServiceBinder) serviceBinder;
        this.manager.boardService = binder.getService();
        this.manager.boardService.setListener(this.manager);

        // A failed initialize is only logged, and the connect attempt below still runs.
        if (!this.manager.boardService.initialize()) {
            Log.e(this.logTag, "Unable to initialize Bluetooth");
        }

        if ((this.device != null) && (this.device.getMacAddress() != null) && (!this.device.getMacAddress().isEmpty())) {
            this.manager.boardService.connect(this.device.getMacAddress());
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        if (this.manager.boardService != null) {
            this.manager.boardService.setListener(null);
            FrameCodec.logDebug("onServiceDisconnected");
            this.manager.boardService.close();
        }
        // This runs whether or not a service was held, and boardService is cleared only
        // afterwards.
        this.manager.resetConnection();
        this.manager.boardService = null;
    }
}

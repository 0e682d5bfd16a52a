/*
 * Receives events from the bluelock library's callback base and forwards the ones the app acts on
 * as Messages. Found devices (code 67) and scan end (68) go to the handler installed by
 * setHandler, while unlock results (69) go straight to DMTService.handler. A successful keypad
 * password set triggers BleUtils.deletePendingKey; the other callbacks only log and defer to the
 * base class.
 */
package com.velvevan.dmt.util;

import android.os.Handler;
import android.os.Message;

import com.dh.bluelock.callback.BlueLockCallbackBase;
import com.dh.bluelock.object.LEDevice;
import com.velvevan.dmt.service.DMTService;

public class BlueLockCallback extends BlueLockCallbackBase {
    /**
     * Static, so it is shared by every instance. onDeviceFound and onScanEnd dereference it, so
     * setHandler must run before a scan starts, as BleUtils.connectDevices does.
     */
    private static Handler handler;
    String tag = "大豪回调类BlueLockPubCB❤❤❤❤❤❤❤❤❤❤❤❤❤";

    public static void setHandler(Handler handler) {
        BlueLockCallback.handler = handler;
    }


    @Override
    public void onUnlockResult(int result, int opCode, String... answer) {
        Logger.info(tag,"开门的结果：" + result);
        Message message = new Message();
        message.what = 69;
        message.obj = result;
        DMTService.getInstance();
        DMTService.handler.sendMessage(message);
    }

    @Override
    public void onDeviceFound(LEDevice leDevice, int rssi, int callbackType) {
        // The base class handles the device first; the whole LEDevice then travels as obj, not
        // just its address.
        super.onDeviceFound(leDevice, rssi, callbackType);

        Message message = new Message();
        message.what = 67;
        message.obj = leDevice;
        handler.sendMessage(message);

        Logger.info(tag,"蓝牙：" + leDevice.getMacAddress() + "  设备ID：" + leDevice.getDeviceId() + "  设备名字：" + leDevice.getName());
    }

    @Override
    public void onScanEnd(int status) {
        super.onScanEnd(status);
        handler.sendEmptyMessage(68);
        Logger.info(tag,"搜索结束");
    }

    @Override
    public void onConnected(int status, int state) {
        super.onConnected(status, state);
        Logger.info(tag,"连接设备回调，第一个参数：" + status + "第二个参数：" + state);

    }

    @Override
    public void onConnecting(int status) {
        super.onConnecting(status);
        Logger.info(tag,"正在连接设备……，参数：" + status);

    }

    @Override
    public void onDisconnected(int status, int state) {
        super.onDisconnected(status, state);
        Logger.info(tag,"断开设备回调，第一个参数：" + status + "第二个参数：" + state);

    }

    @Override
    public void onKeypadPasswordSet(int result) {
        Logger.info(tag,"修改设备物理按键密码：" + result);
        super.onKeypadPasswordSet(result);
        if (result == 0) {
            if (DMTService.getInstance().keyId != null) {
                BleUtils.deletePendingKey();
            }
        }
    }

    @Override
    public void onKeypadPasswordDeleted(int result) {
        Logger.info(tag,"删除设备物理按键密码：" + result);
        super.onKeypadPasswordDeleted(result);
    }

    @Override
    public void onDevicePasswordChanged(int result) {
        Logger.info(tag,"修改设备密码：" + result);
        super.onDevicePasswordChanged(result);
    }

    @Override
    public void onDeviceNameChanged(int result) {
        Logger.info(tag,"修改设备名称：" + result);
        super.onDeviceNameChanged(result);
    }

    @Override
    public void onDeviceConfigRead(int i, int i1, int i2, int i3, int i4) {
        Logger.info(tag,"readDeviceConfigCallBack读设备配置信息1111：第一个参数：" + i + "第二个：" + i1 + "第三个参数：" + i2 + "第四个：" + i3 + "第五个：" + i4);
        super.onDeviceConfigRead(i, i1, i2, i3, i4);

    }

    @Override
    public void onDeviceConfigRead(int i, int i1, int i2, int i3, int i4, int i5) {
        Logger.info(tag,"readDeviceConfigCallBack读设备配置信息22222：第一个参数：" + i + "第二个：" + i1 + "第三个参数：" + i2 + "第四个：" + i3 + "第五个：" + i4 + "第六个：" + i5);
        super.onDeviceConfigRead(i, i1, i2, i3, i4, i5);

    }

    @Override
    public void onDeviceConfigSet(int result) {
        Logger.info(tag,"setDeviceConfigCallBack: 设置设备配置信息的结果回调：" + result);

        super.onDeviceConfigSet(result);
    }

    @Override
    public void onDeviceInfoRead(int i, String s, int i1) {
        Logger.info(tag,"readDeviceInfoCallBack读设备信息：第一个参数：" + i + "第二个：" + s + "第三个参数：" + i1);
        super.onDeviceInfoRead(i, s, i1);
    }
}

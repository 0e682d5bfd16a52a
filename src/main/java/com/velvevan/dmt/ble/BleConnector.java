/*
 * Turns RongClient's scan and command callbacks into messages for one Handler. That Handler is
 * static and shared by every instance, so setHandler has to run before any scan or door command
 * reports back.
 */
package com.velvevan.dmt.ble;

import android.os.Handler;

import com.velvevan.dmt.util.BleUtils;

/**
 * RongClient 的回调：结果发给 setHandler 设置的 Handler。
 * 70 找到门禁（obj BleDevice），71 开门结果（obj String，"0" = 已开），68 扫描结束。
 */
public class BleConnector {
    private static Handler handler;

    public static void setHandler(Handler handler) {
        BleConnector.handler = handler;
    }

    void onDeviceFound(BleDevice device) {
        handler.obtainMessage(70, device).sendToTarget();
    }

    void onOpenResult(String result) {
        handler.obtainMessage(71, result).sendToTarget();
    }

    void onScanEnd() {
        handler.sendEmptyMessage(68);
    }

    /** 改密码成功后，本地清掉待改标记并向服务器确认（同 BlueLockCallback.onKeypadPasswordSet）。 */
    void onPasswordChanged(String result) {
        // Only the success reply "0" clears the pending key; a "1", which is also what a failed
        // connection or a missing service produces, leaves it in place.
        if ("0".equals(result)) {
            BleUtils.deletePendingKey();
        }
    }
}

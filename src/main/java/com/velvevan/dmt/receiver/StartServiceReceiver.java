/*
 * Handles two kinds of broadcast. On a connectivity change it records "1" or "0" in
 * DMTService.networkState, and when the network is available it also sends message 101 to
 * DMTService.handler. Any other action starts DMTService unless it already appears among the
 * running services.
 */
package com.velvevan.dmt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.NetworkUtils;

/**
 * 网络变化时记录网络状态，连上网后通知服务连接融云；
 * 亮屏、灭屏、解锁及服务销毁时的广播把后台服务重新拉起
 */
public class StartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                DMTService.networkState = "1";
                DMTService.handler.sendEmptyMessage(101);
            } else {
                DMTService.networkState = "0";
            }
        } else if (!AppManager.isServiceRunning(context, "com.velvevan.dmt.service.DMTService")) {
            context.startService(new Intent(context, DMTService.class));
        }
    }
}

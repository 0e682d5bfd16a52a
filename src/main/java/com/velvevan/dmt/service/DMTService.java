/*
 * Runs a long-lived foreground Android service that unlocks door access devices over Bluetooth and
 * keeps a RongCloud IM connection for incoming video calls. Scan results and unlock outcomes
 * arrive as messages on a shared static Handler, keyed by integer codes. openDoor checks a scanned
 * device against the locally stored keys and, if the signal is strong enough, sends the unlock on
 * a small thread pool. An unlock result notifies the open-door screen, may trigger a password-sync
 * unlock and can upload a log. Much of the state is held in static fields so other classes can
 * read it without a service reference.
 */
package com.velvevan.dmt.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.dh.bluelock.command.BluetoothController;
import com.dh.bluelock.object.LEDevice;
import com.velvevan.dmt.activity.VideoActivity;
import com.velvevan.dmt.ble.BleConnector;
import com.velvevan.dmt.ble.BleDevice;
import com.velvevan.dmt.ble.RongClient;
import com.velvevan.dmt.entities.KeyEntity2;
import com.velvevan.dmt.fragment.OpenDoorFragment;
import com.velvevan.dmt.receiver.StartServiceReceiver;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.BleUtils;
import com.velvevan.dmt.util.BlueLockCallback;
import com.velvevan.dmt.util.Logger;
import com.velvevan.dmt.util.UserSession;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.database.KeysDao;

import io.rong.calllib.IRongReceivedCallListener;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imlib.RongIMClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class DMTService extends Service {
    public static String phone;
    public static String userId;
    /**
     * Set true only in the RongIMClient connect success callback, and false on an error or an
     * invalid token.
     */
    public static boolean rongConnected;
    public static String dakaset;
    public static String nickname;
    public static String videoIntercomCount;
    public static String updateInfo;
    public static String huodongPic;
    public static String huodongUrl;
    public static String sessionInfo;
    public static String networkState = "0";
    /**
     * =====打开门禁标志======================
     */
    public static boolean doorOpened = false;
    public static String huodongOnline = "0";
    public static String autoUnlock;
    /**
     * Tag passed to every Logger call in this class.
     */
    String logTag = "DMTService\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605";
    public static int appVersion;
    public static int forceUpdate;
    /**
     * Static, so it is shared across instances; getBleManager creates it once with the scan mode
     * and callback set there.
     */
    public static BluetoothController bleManager;
    private RongClient rongClient;
    /**
     * Assigned in onCreate, so getInstance returns the service the system created once it is
     * running.
     */
    private static DMTService instance;
    public static ExecutorService threadPool;
    public static Handler handler;
    /**
     * Used only for the unlock log upload in message 69, while keyId feeds the password sync in
     * messages 69 and 71.
     */
    public String keyIdCopy;
    public String wuyeId;
    public String keyId;
    private BlueLockCallback bleCallback;
    private BleConnector bleConnector;
    /**
     * Set by the unlock runnable on the LEDevice path; message 69 syncs a changed password only
     * when this is non-null.
     */
    private LEDevice lockDevice;
    /**
     * Set by the unlock runnable on the BleDevice path and read by message 71 for a password sync.
     */
    private BleDevice gdMenjin;
    private String password;
    SharedPreferences prefs;
    /**
     * Holds the matched key's pwchange value; only "1" triggers syncPasswordChange after a success
     * result.
     */
    private String passwordChanged = "0";
    /**
     * When true, message 67 unlocks only the device whose id equals lockAddress and skips the
     * stored-key check.
     */
    public boolean waitingOpen = false;
    public String lockAddress;
    /**
     * User-facing result of the last openDoor pass; message 68 may show it as a toast and then
     * resets it.
     */
    private String statusText = "未扫描到门禁";
    /**
     * Passed unchanged as the access mode of each unlock log upload.
     */
    public String accessMode = "1";
    private StartServiceReceiver receiver;

    /**
     * Creates the Handler on demand if onCreate has not run yet; the Handler is static, so all
     * callers share one.
     */
    public Handler getHandler() {
        if (handler == null) initHandler();
        return handler;
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Built with the no-argument constructor, so it is bound to the Looper of the thread that
        // creates it, the main thread when reached from onCreate.
        handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                // All handling sits in one try/catch, so a wrong obj type or a null value only
                // prints a stack trace and the message is dropped.
                try {
                    switch (msg.what) {
                        // obj is an LEDevice from the scan. waitingOpen is cleared and scanning
                        // stops before the unlock is queued, so a later sighting of that address
                        // goes through openDoor instead.
                        case 67:
                            final LEDevice device = (LEDevice) msg.obj;
                            String address = device.getDeviceId();
                            if (DMTService.this.waitingOpen) {
                                //等待本地命令开门
                                if (DMTService.this.lockAddress != null) {
                                    if (address.equals(DMTService.this.lockAddress)) {
                                        DMTService.this.waitingOpen = false;
                                        DMTService.this.getBleManager().stopScan();
                                        getThreadPool().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                DMTService.this.getBleManager().unlock(device, DMTService.this.lockAddress, "12345678");
                                            }
                                        });
                                    }
                                }
                            } else {
                                DMTService.this.openDoor(device, null);
                            }
                            break;
                        // The toast appears only if no door was opened since doorOpened was last
                        // cleared and the main activity is on top; afterwards doorOpened is true
                        // either way, so at most one toast shows until it is cleared again.
                        case 68:
                            Logger.debug(DMTService.this.logTag, "搜索结束");
                            if (!doorOpened) {
                                doorOpened = true;
                                if ("com.velvevan.dmt.activity.DMTMainActivity".equals(AppManager.getTopActivityName(DMTService.getInstance()))) {
                                    Toast.makeText(DMTService.this.getApplicationContext(), DMTService.this.statusText, Toast.LENGTH_SHORT).show();
                                }
                            }
                            DMTService.this.statusText = "未扫描到门禁";
                            break;
                        // Unlock result for the LEDevice path, with "0" counting as success. On
                        // success a changed password is synced on lockDevice with "00" appended.
                        // The unlock log is uploaded for every result, not only for success.
                        case 69:
                            String result = msg.obj.toString();
                            if("0".equals(result)){
                                if ( OpenDoorFragment.handler!= null) {
                                    OpenDoorFragment.handler.sendEmptyMessage(69);
                                }
                                /**
                                 * ======判断是否更改了密码，需要更改的，要再次发送开锁指令完成更改=======
                                 */
                                if ("1".equals(passwordChanged)) {
                                    if (lockDevice != null) {
                                        BleUtils.syncPasswordChange(lockDevice, password+"00", keyId);
                                    }
                                }
                            }
                            BleUtils.uploadUnlockLog(getInstance(), keyIdCopy, result, accessMode,wuyeId);
                            break;
                        /**
                         * ======扫描到自己的门禁设备=======
                         */
                        case 70:
                            BleDevice bleDevice = (BleDevice)msg.obj;
                            Logger.info(DMTService.this.logTag,"对扫描到的设备进行权限判断："+bleDevice.getName());
                            // Passing a null LEDevice makes openDoor take its BleDevice branch.
                            DMTService.this.openDoor(null,bleDevice);
                            break;
                        // Result for the BleDevice path: the same success handling as 69, but the
                        // password is passed without a suffix and no unlock log is uploaded.
                        case 71:
                            String result2 = msg.obj.toString();
                            if ("0".equals(result2)) {
                                if (OpenDoorFragment.handler!=null) {
                                    OpenDoorFragment.handler.sendEmptyMessage(69);
                                }
                                /**
                                 * ======判断是否更改了密码，需要更改的，要再次发送开锁指令完成更改=======
                                 */
                                if ("1".equals(DMTService.this.passwordChanged)) {
                                    BleUtils.syncPasswordChange(DMTService.this.gdMenjin, DMTService.this.password, DMTService.this.keyId);
                                }
                            }
                            break;
                        case 101:
                            //网络连接成功，开始连接融云
                            if (DMTService.this.prefs.getBoolean("loginSuccess",false)) {
                                Logger.debug(DMTService.this.logTag, "handleMessage: \u6536\u5230\u7f51\u7edc\u8fde\u63a5\u6210\u529f\uff0c\u5f00\u59cb\u8fde\u63a5\u878d\u4e91\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605");
                                DMTService.this.connectRongIfNeeded(DMTService.this.prefs);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception r) {
                    r.printStackTrace();
                }
            }
        };
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance calls made during handler and Bluetooth setup return this
        // service.
        instance = this;
        // Posts a bare Notification with the ongoing, no-clear and foreground flags under id 1 to
        // keep the service in the foreground.
        Notification notification = new Notification();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        this.startForeground(1, notification);

        // fetchRongToken falls back to the same file name, so the cached token and the login flag
        // are read from one place.
        prefs = this.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        initHandler();
        getBleManager();
        // The receiver listens for screen on and off, user unlock and connectivity changes;
        // onDestroy unregisters it.
        IntentFilter filterBg = new IntentFilter();
        filterBg.addAction(Intent.ACTION_SCREEN_ON);
        filterBg.addAction(Intent.ACTION_SCREEN_OFF);
        filterBg.addAction(Intent.ACTION_USER_PRESENT);
        filterBg.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new StartServiceReceiver();
        registerReceiver(receiver, filterBg);
    }

    /**
     * ====连接融云，有缓存连缓存，没有就访问网络====
     */
    public void connectRongIfNeeded(SharedPreferences prefs) {
        String token;
        // The prefs argument, not the field, is read here. Without a user id nothing happens. A
        // non-empty cached token connects directly, and a missing one triggers a server request.
        String userId = UserSession.getUserId(getInstance());
        if ( userId == null) {
            return;
        }
        token = prefs.getString("rongyun", "");
        if (token != null&&!token.isEmpty()) {
            connectRongIM(token);
        } else {
            fetchRongToken();
        }
    }

    /**
     * Requests a token asynchronously for the current user id, after ApiHelper.encodeParams has
     * processed the parameters. A failed request is ignored, so nothing is retried until
     * connectRongIfNeeded runs again.
     */
    private void fetchRongToken() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("is_pro", "1");
        params.put("rongusername", "");
        params.put("rongportraituri", "");
        params.put("ronguserid", UserSession.getUserId(getInstance()));
        params = ApiHelper.encodeParams(params);

        ApiHelper.apiClient.getRongToken(params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The token is used to connect before it is cached. A response without a token
                // field throws a JSON exception, which is caught and leaves the cache unchanged.
                String serverRes = ApiHelper.readResponse(response);
                JSONObject res;
                try {
                    res = new JSONObject(serverRes);
                    String token = res.getString("token");
                    connectRongIM(token);
                    // Guards against a null field by opening the same preferences file.
                    if (prefs == null) {
                        prefs = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
                    }
                    prefs.edit().putString("rongyun", token).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void connectRongIM(String token) {
        // On an invalid token the flag is cleared and a new token is requested, which reconnects
        // from onResponse; other errors only clear the flag.
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onSuccess(String userId) {
                Logger.debug(logTag, "\u878d\u4e91\u8fde\u63a5\u6210\u529f\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\uff1a" + userId);
                rongConnected = true;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger.debug(logTag, "\u878d\u4e91 \u8fde\u63a5\u5931\u8d25\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002" + errorCode.toString());
                Logger.debug(logTag, "\u878d\u4e91 \u8fde\u63a5\u5931\u8d25\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002" + errorCode.getMessage());
                rongConnected = false;
            }

            @Override
            public void onTokenIncorrect() {
                Logger.debug(logTag, "onTokenIncorrect: Token\u5931\u6548\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                rongConnected = false;
                fetchRongToken();
            }
        });


        // Each connect also replaces the received-call listener; both an incoming call and a
        // permission check open the video screen with the session.
        RongCallClient.setReceivedCallListener(new IRongReceivedCallListener() {
            @Override
            public void onReceivedCall(RongCallSession rongCallSession) {
                startVideoCall(rongCallSession);
                Logger.debug(logTag, "来电话了。。。。" + rongCallSession.toString());
            }

            @Override
            public void onCheckPermission(RongCallSession rongCallSession) {
                startVideoCall(rongCallSession);
                Logger.debug(logTag, "onCheckPermission。。。。" + rongCallSession.toString());
            }
        });
    }

    private void startVideoCall(RongCallSession rongCallSession) {
        Intent intent = new Intent(getInstance(), VideoActivity.class);
        intent.putExtra("rongCallSession", rongCallSession);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
        // context rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public static ExecutorService getThreadPool() {
        // Creates, on first use, a shared pool of three worker threads that runs unlock commands
        // off the handler thread.
        if (threadPool == null) threadPool = Executors.newFixedThreadPool(3);
        return threadPool;
    }

    /**
     * Returns the instance stored by onCreate; only if none exists yet is a new object made
     * directly with the constructor.
     */
    public static DMTService getInstance() {
        if (instance == null) {
            synchronized (DMTService.class) {
                if (instance == null) {
                    instance = new DMTService();
                }
            }
        }
        return instance;
    }

    /**
     * The first call builds the controller with a new BlueLockCallback and low-latency scan mode;
     * later calls return the stored static controller unchanged.
     */
    public BluetoothController getBleManager() {
        if (bleManager == null) {
            bleManager = BluetoothController.getInstance(getInstance());
            bleCallback = new BlueLockCallback();
            bleManager.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY, null, false);
            bleManager.setCallback(bleCallback);
        }
        return bleManager;
    }

    /**
     * The first call attaches a new BleConnector as the client's callback; later calls reuse the
     * same client.
     */
    public RongClient getRongClient() {
        if (rongClient == null) {
            rongClient = RongClient.getInstance(getInstance());
            bleConnector = new BleConnector();
            rongClient.setCallback(bleConnector);
        }
        return rongClient;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and only runs when started.
        return null;
    }


    @Override
    public void onDestroy() {
        // The receiver is unregistered first. Then a new start of this service is requested and
        // "com.velvevan.dmt.startservice" is broadcast, both before super.onDestroy.
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
        Intent serviceIntent = new Intent(this,DMTService.class);
        startService(serviceIntent);
        stopForeground(true);
        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction(("com.velvevan.dmt.startservice"));
        sendBroadcast(broadCastIntent);
        super.onDestroy();
    }

    /**
     * 开锁
     */
    private void openDoor(final LEDevice device,final BleDevice bleDevice) {
        // Nothing to check when both devices are null.
        if(device==null&&bleDevice==null){
            return;
        }
        int rssi;
        // The mismatch text stays as the result if the key list is empty or no key changes it.
        statusText = "钥匙不匹配或已停用";
        // Walks the stored keys. The first enabled key whose device id matches settles the outcome
        // and ends the method, whether or not the device is close enough.
        List<KeyEntity2> keyList = KeysDao.getInstance(getInstance()).queryAllKeys();
        for (int i = 0; i < keyList.size(); i++) {
            final KeyEntity2 keyEntity = keyList.get(i);
            String deviceid = keyEntity.getDeviceid();
            String state = keyEntity.getState();//数据库是否停用
            String keyRssi = keyEntity.getRssi();
            // A key's rssi acts as a distance limit compared against the absolute scan strength,
            // and a missing value gives 100. Example: with a limit of 80, a scan of -85 becomes
            // 85, and since 80 < 85 the door counts as too far; a scan of -70 becomes 70 and the
            // unlock proceeds.
            if (keyRssi==null||keyRssi.isEmpty()) {
                rssi = 100;
            } else {
                rssi = Integer.parseInt(keyRssi);
            }

            int scannedRssi;
            String deviceIdReal;
            if(bleDevice==null) {
                scannedRssi = Math.abs(device.getRssi());
                deviceIdReal = device.getDeviceId();
            }else{
                // The BleDevice rssi is compared as given, without taking the absolute value.
                scannedRssi = bleDevice.getRssi();
                deviceIdReal = bleDevice.getDeviceId();
            }
            // A matching key whose state is not "1" changes nothing, and the loop goes on to the
            // next key.
            if (deviceid != null && deviceid.equals(deviceIdReal)) {
                if (state != null && "1".equals(state)) {
                    if (rssi < scannedRssi) {
                        //====扫到设备离的太远，rssi值太小====
                        statusText = "请靠近门禁开门";
                        Logger.debug(logTag, "setOpenDoor: \u8ddd\u79bb\u592a\u8fdc\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                        return;
                    } else {//====可以发送开门指令。并加入线程池====
                        // The key's fields are copied into the service before the runnable is
                        // queued, because messages 69 and 71 read them when the result comes back.
                        doorOpened = true;
                        statusText = "未扫描到门禁";
                        keyId = keyEntity.getKeyid();
                        password = keyEntity.getPassword();
                        passwordChanged = keyEntity.getPwchange();
                        keyIdCopy = keyEntity.getKeyid();
                        wuyeId=keyEntity.getWuyeid();

                        getThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                // On the LEDevice path scanning stops and the device is kept for
                                // message 69. On the BleDevice path the key's reserved1 value
                                // becomes the device password and the device is kept for message
                                // 71.
                                if(bleDevice==null) {
                                    lockDevice = device;
                                    getBleManager().stopScan();
                                    getBleManager().unlock(device, device.getDeviceId(), "12345678");
                                    Logger.info(logTag, "大豪门禁执行开锁");
                                }else{
                                    bleDevice.setPassword(keyEntity.getReserved1());
                                    gdMenjin=bleDevice;
                                    getRongClient().openDoor(bleDevice);
                                    Logger.info(logTag, "自己的门禁执行开门");
                                }
                            }
                        });
                        // Returns right after queueing, so later keys are not checked.
                        return;
                    }
                }
            }else if(rssi>scannedRssi){
                statusText = "钥匙不匹配或已停用";
            }else{
                statusText = "未扫描到门禁";
            }
        }
    }
}

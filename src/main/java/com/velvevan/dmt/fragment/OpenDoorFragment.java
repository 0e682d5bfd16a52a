/*
 * Runs the door screen: a lock button that, with Bluetooth on and at least one stored key, passes
 * every key to BleUtils.connectDevices, and a video button that checks network, login,
 * DMTService.rongConnected, Bluetooth, notifications and permissions before calling scanAndUnlock.
 * scanAndUnlock shows a loading dialog and starts two scans that report to the static handler
 * built in initHandler. The handler gathers device ids into scannedDevices and, at scan end, shows
 * a toast, opens VideoSelecteNumberActivity for one id, or asks the server about several and shows
 * VideoRoomDialog. An unlock message switches the lock icon and text for five seconds, and during
 * that time doorOpened blocks lock taps.
 */
package com.velvevan.dmt.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dh.bluelock.object.LEDevice;
import com.velvevan.dmt.R;
import com.velvevan.dmt.activity.LoginActivity;
import com.velvevan.dmt.activity.VideoSelecteNumberActivity;
import com.velvevan.dmt.ble.BleConnector;
import com.velvevan.dmt.ble.BleDevice;
import com.velvevan.dmt.database.KeysDao;
import com.velvevan.dmt.entities.DeviceEntity;
import com.velvevan.dmt.entities.KeyEntity2;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.util.BleUtils;
import com.velvevan.dmt.util.BlueLockCallback;
import com.velvevan.dmt.util.Logger;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.view.AlarmDialog;
import com.velvevan.dmt.view.LoadingDialog;
import com.velvevan.dmt.view.RippleBackground;
import com.velvevan.dmt.view.VideoRoomDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开门功能
 */

public class OpenDoorFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback,View.OnClickListener {
    private String tag = "OpenDoorFragment★★★★★★★★★★★++++++";
    private ImageView lockIcon, videoButton;
    private TextView lockText;
    private View rootView;
    private SharedPreferences preferences;
    private RelativeLayout openLayout;
    private AnimationSet buttonAnimation;
    private LoadingDialog loadingDialog;
    /**
     * Device ids collected during one scan round. The contains check keeps each id once, even when
     * both scans report it. The scan-end message reads the list and then empties it.
     */
    List<String> scannedDevices = new ArrayList<>();
    /**
     * Reset to false when a scan round starts and set to true when a scan-end finds one or more
     * ids. It only suppresses the "no door" toast. For example, a second scan-end in the same
     * round sees an empty list with this flag true, so no toast appears.
     */
    private boolean resultHandled = false;
    /**
     * Static and replaced on every onCreateView, so scans started later post to the newest
     * fragment's handler. scanAndUnlock passes it to BlueLockCallback and BleConnector.
     */
    public static Handler handler;
    /**
     * Goes false for 3000 ms after an accepted lock tap, so repeated taps in that time do nothing.
     */
    boolean clickEnabled = true;
    /**
     * Static, so it is shared by every instance of this fragment. It is true from an unlock
     * message until the matching five-second reset, and the lock tap checks it. It is separate
     * from DMTService.doorOpened.
     */
    private static boolean doorOpened ;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_opendoor, container, false);
        // Read only in onClick, for the "loginSuccess" flag.
        preferences = getActivity().getSharedPreferences("SharedPreferences", getActivity().MODE_PRIVATE);
        initViews();
        // The handler must exist before any tap, because both click paths and the delayed resets
        // post to it.
        initHandler();
        return rootView;
    }

    //设备搜索的回调
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // A Handler built without a Looper uses the current thread's looper. onCreateView runs on
        // the main thread, so handleMessage can touch views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 67://扫描到设备
                        // The message object is an LEDevice, and its device id is the key stored
                        // in scannedDevices.
                        LEDevice device = (LEDevice) msg.obj;
                        String mac = device.getDeviceId();
                        Logger.debug(tag, "扫描结果: " + mac);
                        if (device != null && !scannedDevices.contains(mac)) {
                            scannedDevices.add(mac);
                        }
                        break;
                    case 70://扫描到设备
                        // The message object is a BleDevice. Its id goes into the same list, so a
                        // door seen by both scans counts once.
                        BleDevice legacyDevice = (BleDevice) msg.obj;
                        String legacyMac = legacyDevice.getDeviceId();
                        if (legacyMac != null && !scannedDevices.contains(legacyMac)) {
                            scannedDevices.add(legacyMac);
                        }
                        break;
                    case 68://扫描结束
                        Logger.debug(tag, "搜索结束");
                        // The dialog from scanAndUnlock closes at every scan end, whatever the
                        // result.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // 页面已关闭
                        if (getActivity() == null) {
                            break;
                        }
                        // Example: no ids and a fresh round (resultHandled false) shows the toast.
                        // No ids after an earlier scan-end in this round shows nothing.
                        if (scannedDevices.size() == 0&&!resultHandled) {
                            Toast.makeText(getActivity(), "未扫描到门禁", Toast.LENGTH_SHORT).show();
                        } else if (scannedDevices.size() == 1) {
                            resultHandled = true;
                            Intent intent = new Intent(getActivity(),
                                    VideoSelecteNumberActivity.class);
                            // With exactly one id, the server is not asked, and the id goes
                            // straight to the next screen as the "deviceid" extra.
                            intent.putExtra("deviceid", scannedDevices.get(0));
                            getActivity().startActivity(intent);
                        } else if (scannedDevices.size() > 1) {
                            resultHandled = true;
                            Map<String, String> params = new HashMap<>();
                            // Always fills deviceid1 to deviceid5. Example: ids a, b, c give a, b,
                            // c, "", "". Ids after the fifth are not sent.
                            for (int j = 1; j < 6; j++) {
                                if (scannedDevices.size() >= j) {
                                    params.put("deviceid" + j, scannedDevices.get(j - 1));
                                } else {
                                    params.put("deviceid" + j, "");
                                }
                            }
                            // The ids are already copied into params, so clearing scannedDevices
                            // below does not affect this request. The callbacks arrive off the
                            // main thread, which is why both move to the UI thread through
                            // runOnUiThread.
                            ApiHelper.apiClient.queryDevices(ApiHelper.encodeParams(params), new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // 请求结束前页面已关闭
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On failure the only visible effect is closing the
                                            // dialog again, and no message is shown.
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The body is read on the callback thread before the activity
                                    // check, so the response is consumed even if the page has
                                    // closed.
                                    final String body = ApiHelper.readResponse(response);
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                }
                                                // The body must be a JSON array of objects that each
                                                // hold the six string keys. getString throws on a
                                                // missing key, and the catch below then drops the
                                                // whole dialog. An empty array shows nothing.
                                                JSONArray jsonArray = new JSONArray(body);
                                                if (jsonArray.length() > 0) {
                                                    List<DeviceEntity> list = new ArrayList<>();
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        DeviceEntity entity = new DeviceEntity();
                                                        JSONObject object = jsonArray.getJSONObject(i);
                                                        String title = object.getString("title");
                                                        String wuyeid = object.getString("wuyeid");
                                                        String address = object.getString("address");
                                                        String deviceid = object.getString("deviceid");
                                                        String password = object.getString("password");
                                                        String danyuanhao = object.getString("danyuanhao");
                                                        entity.setTitle(title);
                                                        entity.setWuyeid(wuyeid);//物业
                                                        entity.setAddress(address);//地址
                                                        entity.setPassword(password);//密码
                                                        entity.setDeviceid(deviceid);
                                                        entity.setDanyuanhao(danyuanhao);//单元号
                                                        list.add(entity);
                                                    }
                                                    // Takes the device list built from the reply, not
                                                    // the scanned ids.
                                                    new VideoRoomDialog(getActivity(), list).show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                }
                            });
                        }
                        // The list is cleared after every scan-end on an open screen, so the next
                        // round, or the next scan-end message, starts from an empty set.
                        scannedDevices.clear();
                        break;
                    case 69://开锁成功
                        // Blocks lock taps until the five-second reset below sets it back to
                        // false.
                        doorOpened = true;
                        if (lockIcon != null) {
                            lockIcon.setImageResource(R.mipmap.tdmt_ks);
                        }
                        if (lockText != null) {
                            lockText.setText("门锁已开");
                        }
                        // Each unlock message posts its own reset. Two messages 2 s apart restore
                        // the lock icon 5 s after the first, about 3 s after the second.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doorOpened = false;
                                if (lockIcon != null) {
                                    lockIcon.setImageResource(R.mipmap.tdmt_suo);
                                }
                                if (lockText != null) {
                                    lockText.setText("手动开锁");
                                }
                            }
                        }, 5 * 1000);
                        break;
                    default:
                        break;

                }
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This matches a two-permission request with both granted, or a one-permission request
        // with it granted. A partial grant of two does nothing. requestCode is not checked. Like
        // onClick with both permissions held, this starts the door scan.
        if (Arrays.equals(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}, grantResults)) {
            //权限发放成功
            scanAndUnlock();
        } else if (Arrays.equals(new int[]{PackageManager.PERMISSION_GRANTED}, grantResults)) {
            //单项权限发放成功
            scanAndUnlock();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the video button uses this listener, because the lock layout has its own listener
        // in initViews.
        switch (v.getId()) {
            case R.id.opendoor_video_img:
                //打电话功能
                //启动打电话界面
                if ("0".equals(DMTService.networkState)) {
                    Toast.makeText(getActivity(), "无网络", Toast.LENGTH_SHORT).show();
                } else {
                    boolean loginSuccess = preferences.getBoolean("loginSuccess", false);
                    if (loginSuccess) {
                        if (DMTService.rongConnected) {
                            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                                if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {

                                    // Below API level M, permissions are granted at install, so
                                    // the scan starts right away.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);//如果查询为已授权，则返回值为 PackageManager.PERMISSION_GRANTED
                                        int audioPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);//如果查询为已授权，则返回值为 PackageManager.PERMISSION_GRANTED
                                        // Asks only for the permissions that are missing, always
                                        // with request code 1. The scan then starts from
                                        // onRequestPermissionsResult. With both already held, it
                                        // starts here.
                                        if (cameraPermission != PackageManager.PERMISSION_GRANTED
                                                && audioPermission != PackageManager.PERMISSION_GRANTED) {
                                            //进行授权
                                            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1);
                                        } else if (cameraPermission != PackageManager.PERMISSION_GRANTED &&
                                                audioPermission == PackageManager.PERMISSION_GRANTED) {
                                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                                        } else if (cameraPermission == PackageManager.PERMISSION_GRANTED &&
                                                audioPermission != PackageManager.PERMISSION_GRANTED) {
                                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                                        } else {
                                            scanAndUnlock();
                                        }
                                    } else {
                                        scanAndUnlock();
                                    }
                                } else {
                                    final AlarmDialog alarmDialog = new AlarmDialog(getActivity());
                                    alarmDialog.show();
                                    alarmDialog.setContent(R.string.notification_jur);
                                    alarmDialog.setOnConfirmListener(new AlarmDialog.AlarmConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            // Opens the system app-details page for the named
                                            // package, where notifications can be turned on. The
                                            // dialog closes after the page is launched.
                                            Uri packageUri = Uri.parse("package:com.velvevan.dmt");
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                                            startActivity(intent);
                                            alarmDialog.dismiss();
                                        }
                                    });
                                }
                            } else {
                                Toast.makeText(getActivity(), "该功能需要打开蓝牙", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), "视频开小差了，稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }

                }
                break;
        }
    }

    private void scanAndUnlock() {
        // Stops any BleManager scan still running from an earlier tap before the dialog and new
        // scans start.
        DMTService.getInstance().getBleManager().stopScan();
        // The dialog is created once and reused for every later scan round.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
        // The setup runs on the DMTService thread pool, so the resultHandled reset happens there
        // while the handler reads it on the main thread.
        DMTService.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Resetting here lets this round show the "no door" toast if nothing is found.
                resultHandled = false;
                // The handler is set on BlueLockCallback before the BleManager scan starts, so its
                // results reach this fragment's handler.
                BlueLockCallback.setHandler(handler);
                // Both scans are given 3000 ms. BleConnector.setHandler makes the RongClient scan
                // post to this handler.
                DMTService.getInstance().getBleManager().startScan(3 * 1000);
                BleConnector.setHandler(handler);
                DMTService.getInstance().getRongClient().startScan(3 * 1000);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        lockIcon = rootView.findViewById(R.id.opendoor_fragment_lockimg);
        lockText = rootView.findViewById(R.id.opendoor_fragment_locktv);
        videoButton = rootView.findViewById(R.id.opendoor_video_img);
        openLayout = rootView.findViewById(R.id.opendoor_rl);
        // Final so the lock listener and its delayed reset can start and stop the ripple.
        final RippleBackground ripple=rootView.findViewById(R.id.opendoor_ripple);

        videoButton.setOnClickListener(this);
        // Loaded once and replayed on every lock tap, including taps that are then rejected.
        buttonAnimation = (AnimationSet) AnimationUtils.loadAnimation(getActivity(), R.anim.animation_bt);
        openLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLayout.startAnimation(buttonAnimation);
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    // A tap is ignored while the lock shows as open or within 3000 ms of the last
                    // accepted tap.
                    if (!doorOpened&&clickEnabled) {
                        clickEnabled = false;
                        // The reset is posted before the keys are checked, so a tap with no keys
                        // still locks out taps for 3000 ms and stops the ripple.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                clickEnabled = true;
                                ripple.stopRipple();
                            }
                        }, 3*1000);
                        // Keys come from the local KeysDao store, and all of them go to
                        // connectDevices at once.
                        List<KeyEntity2> keyslist = KeysDao.getInstance(getActivity()).queryAllKeys();
                        if (keyslist != null && keyslist.size() > 0) {
                            ripple.startRipple();
                            BleUtils.connectDevices("1", keyslist);
                            // The service-wide flag is cleared after the connection attempt
                            // starts, separately from this fragment's own doorOpened.
                            DMTService.doorOpened = false;
                        } else {
                            Toast.makeText(getActivity(), "您还没有钥匙，不能开门", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "该功能需要打开蓝牙", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scan dialog exists only after a first scan, hence the null check.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

}

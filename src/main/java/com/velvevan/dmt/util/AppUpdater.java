/*
 * Downloads an APK from a fixed URL while a modal progress dialog is shown, then installs it only
 * if it has the same package name and signing certificates as the running app. showProgressDialog
 * builds the dialog and starts a background thread. The thread streams the response into
 * update.apk, under external storage or under the app's files directory when none is mounted, and
 * posts progress and completion messages to a Handler. The Handler updates the bar on its own
 * thread and, on completion, calls installApk, which checks the signature before launching the
 * system installer. The static methods read this app's version code and name.
 */
package com.velvevan.dmt.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvevan.dmt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class AppUpdater {
    private final String logTag = "UpdateApp★★★★★★★★★★★★★";
    private final String apkName = "update.apk";
    private String title = "";
    private String message = "";
    private String extra = "";
    private String downloadUrl = "http://downloads.example/android/app.apk";
    private final String downloadDir = "/sdcard/updatedemo/";
    /**
     * Set under saveDir by each download (overwriting the last one) and read back by installApk.
     */
    private String apkFilePath = downloadDir + apkName;
    private String saveDir = "";

    /**
     * Message codes the download thread posts to handler; handleMessage switches on these same
     * values.
     */
    private final int MSG_PROGRESS = 1;
    private final int MSG_DONE = 2;

    /**
     * Percent set by the download thread just before each progress message and read back in
     * handleMessage.
     */
    private int progress;
    private boolean cancelled = false;

    private Context context;
    private Dialog dialog;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Consumes the first Back press (repeat count 0), so together with setCancelable(false) the
     * user cannot dismiss the dialog while the download runs.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    public AppUpdater(Context context) {
        this.context = context;
    }

    /**
     * Shows a dialog, so it must run on a thread with a Looper, normally the UI thread.
     * progressBar and progressText are assigned before startDownload because handler writes into
     * both on every progress message.
     */
    public void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.update_version));

        LayoutInflater lf = LayoutInflater.from(context);
        View v = lf.inflate(R.layout.progress, null);

        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        progressText = (TextView) v.findViewById(R.id.progress_text);
        builder.setView(v);
        builder.setOnKeyListener(keyListener).setCancelable(false);
        dialog = builder.create();
        dialog.show();

        startDownload();
    }

    /**
     * Runs on downloadThread. Any exception, from a malformed URL to a failed write, ends in the
     * catch below.
     */
    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection httpUrlConnection = null;
            FileOutputStream fs = null;
            try {
                Log.i(logTag, "下载地址：" + downloadUrl);
                URL url = new URL(downloadUrl);
                // 链接服务器
                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.connect();
                // 外部存储是否可用
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    // 获取文件存放路径，此处为根目录
                    saveDir = Environment.getExternalStorageDirectory().getPath() + "/";
                } else {
                    String[] command = {"chmod", "777", context.getFilesDir() + "/"};
                    try {
                        System.out.println("执行 " + Arrays.toString(command));
                        Runtime.getRuntime().exec(command);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Without mounted external storage the APK is saved under the app's private
                    // files directory instead.
                    saveDir = context.getFilesDir() + "/";
                }
                // Recomputed on every run, so installApk reads the file from whichever directory
                // this attempt chose.
                apkFilePath = saveDir + apkName;
                // 获取文件大小
                int length = httpUrlConnection.getContentLength();
                // 把数据存入流中
                InputStream is = httpUrlConnection.getInputStream();
                // 保存新包的文件夹
                File file = new File(saveDir);
                if (!file.exists()) {
                    file.mkdir();
                }
                // 保存新包的文件
                File newFile = new File(apkFilePath);

                fs = new FileOutputStream(newFile);
                // count accumulates bytes read, and progress is count over Content-Length scaled
                // to 0–100. For example, a 2048-byte body reaches 50 after the first 1024-byte
                // chunk and 100 after the second.
                int count = 0;
                byte buf[] = new byte[1024];
                do {
                    int numRead = is.read(buf);
                    count += numRead;
                    // 设置进度
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    handler.sendEmptyMessage(MSG_PROGRESS);
                    // A read of -1 marks end of stream. The loop then exits without writing, and
                    // MSG_DONE hands off to installApk on the handler's thread.
                    if (numRead <= 0) {
                        // 下载完成通知安装
                        handler.sendEmptyMessage(MSG_DONE);
                        break;
                    }
                    fs.write(buf, 0, numRead);
                } while (!cancelled);
                // Reached only on the normal path; on failure the catch below releases the
                // connection and file and dismisses the dialog, so no install is attempted.
                fs.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                // 下载出错：断开连接、关闭文件，并关闭进度框
                if (httpUrlConnection != null)
                    httpUrlConnection.disconnect();
                try {
                    if (fs != null)
                        fs.close();
                } catch (Exception ignored) {
                }
                if (dialog != null)
                    dialog.dismiss();
            }
        }
    };
    // 下载线程
    private Thread downloadThread;
    /**
     * Bound to the Looper of the thread that constructs the AppUpdater, and handleMessage runs
     * there and touches views, so that thread must be the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "");
                    break;
                // installApk runs before the dialog is dismissed. It returns without effect if the
                // file is absent, and it deletes the file if the signature check fails.
                case MSG_DONE:
                    progressText.setText("100");
                    installApk();
                    if (dialog != null)
                        dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Returns 0 when the package manager cannot find this package.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns this package's versionName, or "" when the package is not found.
     */
    public static String getVersionName(Context context) {
        int vc;
        String vn = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            vc = pi.versionCode;
            vn += vc;
            vn = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return vn;
    }

    /**
     * 安装应用
     */
    private void installApk() {
        File apkfile = new File(apkFilePath);
        if (!apkfile.exists()) {
            return;
        }
        // An archive whose package name or signers differ from the running app is deleted instead
        // of being handed to the installer.
        if (!isSignedLikeThisApp(apkfile)) {
            Log.i(logTag, "安装包签名不匹配");
            apkfile.delete();
            return;
        }
        // 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required because context may not be an Activity; starting an activity from a
        // non-Activity context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Requires the archive to have at least one signature, the same package name as this app, and
     * a signature array equal to the installed app's, element by element and in the same order.
     * Any missing data or a failed lookup gives false.
     */
    private boolean isSignedLikeThisApp(File apkfile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void startDownload() {
        downloadThread = new Thread(downloadRunnable);
        downloadThread.start();
    }
}

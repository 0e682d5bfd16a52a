/*
 * Keeps its own stack of open activities, fed by addActivity and removeActivity, so
 * finishAllActivities can close every one of them at once. Two static helpers query
 * ActivityManager: one for the class name of the foreground activity, one for whether a service
 * with a given class name is running.
 */
package com.velvevan.dmt.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import java.util.Stack;

/**
 * 界面栈管理
 */
public class AppManager {

    private static AppManager instance;
    /**
     * Holds strong references, so an activity that is never removed stays reachable from here
     * after it is gone.
     */
    private final Stack<Activity> activities = new Stack<Activity>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有界面
     */
    public void finishAllActivities() {
        // The stack is cleared after the loop rather than during it, since removing from a Stack
        // while a for-each walks it throws ConcurrentModificationException.
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * 前台最上层界面的完整类名，取不到时为""
     */
    public static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only the first task, the foreground one; an empty list gives "".
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }

    /**
     * 服务是否在运行
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service so none is cut off, and the match is an
        // exact class-name comparison.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Keeps a process-wide list of activities added by callers, so that AppExit can finish every one
 * and then kill the process.
 */
package com.aldano.library.runtime;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：Activity栈管理
 */
public class ActivityManager {
    /**
     * Eager singleton, created with the class.
     */
    private static final ActivityManager instance = new ActivityManager();

    /**
     * Insertion order is kept and duplicates are allowed; remove drops only the first match.
     */
    private final List<Activity> activityStack = new ArrayList<Activity>();

    private ActivityManager() {
    }

    public static ActivityManager ins() {
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 从栈中移除Activity；在onDestroy中调用，所以只移除不finish
     */
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 退出应用：finish所有Activity后结束进程
     */
    public void AppExit(Context context) {
        // A copy, because finishing may call back into finishActivity.
        List<Activity> activities = new ArrayList<Activity>(activityStack);
        // Cleared before finishing, so finishActivity calls made during finish find nothing to
        // remove.
        activityStack.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Ends the app's own process once every finish has been requested.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

/*
 * Central application state. When the class loads, it picks a root folder on external storage and
 * derives cache, image and log paths from it. init, guarded by a lock and a flag, then stores the
 * Application, starts logging, creates those folders, configures the shared HTTP client and
 * registers a broadcast receiver. Most static helpers read app, so they hit a null dereference
 * until init has stored it. If any init step throws, the error is printed and the remaining steps
 * are skipped, but initialized is still set, so later init calls do nothing.
 */
package com.aldano.gamevideo;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.aldano.gamevideo.receiver.LSReceiver;
import com.aldano.gamevideo.server.net.NetworkHost;
import com.aldano.gamevideo.util.FileUtils;
import com.aldano.library.log.DLOG;
import com.aldano.library.util.ChannelUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds app-wide static state. The storage paths are set in the static block when the class first
 * loads, before init runs.
 */
public class GameVideoApp {

    public static final String TAG = "RT";
    public static final boolean DEBUG = false; // 项目调试状态
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static GameVideoApp instance = null;
    /**
     * Null until init stores it. getString, getFormattedString, the screen getters and ChannelInfo
     * all dereference it.
     */
    public static Application app = null;
    // 网络环境
    public static final NetworkHost networkHost = NetworkHost.PUBLISH;

    public static boolean debugEnabled = false;
    public static long timestamp = 0;

    // 防止重复初始化
    public static boolean initialized = false;

    /**
     * Evaluated once, when the class loads; every path below is built from this string.
     */
    public static String externalStorageRoot = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    public static String rootFolderName = "gamevideo";

    /**
     * Static initializers run in textual order before the static block, so rootPath already holds
     * this value when the block tests it.
     */
    public static String rootPath = externalStorageRoot + "/" + rootFolderName;

    // 缓存目录
    public static String cachePath;

    // 图片缓存路径
    public static String imagePath;

    public static String logPath;

    private LSReceiver receiver;
    private IntentFilter intentFilter;

    static {
        try {
            // A slash is appended only when missing. File drops trailing separators, so this names
            // the same directory as rootPath.
            File f = new File(rootPath.endsWith("/") ? rootPath : (rootPath + "/"));
            if (!f.exists()) {
                String pathOld = externalStorageRoot + "/" + rootFolderName;
                File oldFolder = new File(pathOld);
                if (oldFolder.exists()) {
                    if (oldFolder.renameTo(f)) {
                        // 旧目录成功改为新的目录
                    } else {
                        rootPath = pathOld;
                    }
                } else {
                    // mkdirs also creates missing parent folders. Any exception here, such as a
                    // SecurityException, is absorbed by the outer catch so that class loading
                    // still completes.
                    if (f.mkdirs()) {
                        // 新建目录成功
                    } else {
                        // 若可以写入
                        if (canWriteStorage()) {
                            rootPath = externalStorageRoot + "/" + rootFolderName;
                        }

                    }
                }

            }
        } catch (Throwable ex) {
            // 防止崩溃
            ex.printStackTrace();
        }

        // The subpaths are derived after the try, so they are set even when folder creation
        // failed. Each ends with a slash; for example, /sdcard/gamevideo becomes
        // /sdcard/gamevideo/cache/.
        cachePath = rootPath + "/cache/";
        imagePath = rootPath + "/images/";
        logPath = rootPath + "/logs/";
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private GameVideoApp() {

    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public static synchronized GameVideoApp getInstance() {
        if (instance == null) {
            instance = new GameVideoApp();
        }
        return instance;
    }

    /**
     * Must run before getString, getFormattedString, the screen getters or ChannelInfo, which all
     * read app.
     */
    public void init(Application app) {
        // Locks on the instance, not the class. The initialized check and the set below happen
        // under this one lock.
        synchronized (GameVideoApp.this) {
            if (!initialized) {
                //防止重复初始化
                try {
                    // Assigns the static field through the instance reference, because the
                    // parameter with the same name shadows it.
                    this.app = app;
                    DLOG.init(DEBUG);
                    // 创建文件夹
                    createDirectories();
                    // initHttp and registerReceiver both use app, so they must run after it is
                    // stored.
                    initHttp();
                    registerReceiver();
                    afterInit();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Set outside the try, so a failed step still marks initialization as done.
                initialized = true;
            }
        }
    }

    /**
     * Builds one OkHttpClient with 30-second read and connect timeouts and cookies persisted
     * through SPCookieStore on app. It then hands the client to the OkGo singleton.
     */
    private void initHttp() {
        // 初始化OKGO
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 超时时间设置
        builder.readTimeout(30000, TimeUnit.MILLISECONDS);      //全局的读取超时时间
        builder.writeTimeout(30000, TimeUnit.MILLISECONDS);     //全局的写入超时时间
        builder.connectTimeout(30000, TimeUnit.MILLISECONDS);   //全局的连接超时时间
        // This later call overrides the 30-second write timeout set above, so writes wait up to 60
        // seconds.
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);   //全局的写入超时时间
        //cookie持久化
        //sp存储
        builder.cookieJar(new CookieJarImpl(new SPCookieStore(app)));
        // init(app) is called before setOkHttpClient in the chain, and both use the Application
        // stored in init.
        OkGo.getInstance()
                // 必须调用初始化
                .init(app)
                // 必须设置OkHttpClient
                .setOkHttpClient(builder.build());
    }

    /**
     * 注册广播<br/>
     * 1 获取 wifi 的状态变化 android.net.conn.CONNECTIVITY_CHANGE<br/>
     * 2 3g 网络的状态变化 android.net.conn.CONNECTIVITY_CHANGE<br/>
     * 3 开机自启动 android.intent.action.BOOT_COMPLETED<br/>
     * 4 关机 android.intent.action.ACTION_SHUTDOWN<br/>
     * 5 关闭屏幕 android.intent.action.SCREEN_OFF<br/>
     * 6 打开屏幕 android.intent.action.SCREEN_ON<br/>
     * 7 解锁 android.intent.action.USER_PRESENT<br/>
     */
    private void registerReceiver() {
        // The null check means the receiver is registered at most once per instance.
        if (receiver == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            // Integer.MAX_VALUE is the highest priority a filter can carry. It places this
            // receiver first among priority-ordered receivers of ordered broadcasts for these
            // actions.
            intentFilter.setPriority(Integer.MAX_VALUE);
            receiver = new LSReceiver();
            // Registered against the Application rather than an Activity, so the registration is
            // tied to the application's lifetime.
            app.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Uses the paths fixed by the static block; it is called from init after app is set.
     */
    public static void createDirectories() {
        // Each call receives one of the slash-terminated paths derived from rootPath.
        FileUtils.createDir(imagePath);
        FileUtils.createDir(cachePath);
        FileUtils.createDir(logPath);
    }

    /**
     * Empty; init calls it last, after the receiver has been registered.
     */
    public static void afterInit() {
    }

    public static String getString(int resID) {
        // Throws NullPointerException if called before init has stored app.
        return GameVideoApp.app.getString(resID);
    }

    public static String getResString(int resID) {
        // Delegates to getString, so the two methods always return the same string.
        return getString(resID);
    }

    /**
     * 根据格式ID获取相应的格式化后字符串
     *
     * @param formatID 格式ID
     * @param args     参数
     * @return 返回相应的格式化后字符串
     */
    public static String getFormattedString(final int formatID,
                                            final Object ... args) {

        // args fill the resource's format specifiers in order; for example, "%1$d items" with 3
        // gives "3 items".
        return GameVideoApp.app.getResources()
                .getString(formatID, args);
    }

    /**
     * 判断外部存储是否可写
     *
     * @return 是否可写
     */
    public static boolean canWriteStorage() {
        // canWrite returns false when the directory does not exist or is not writable.
        File f = new File(externalStorageRoot);
        return f.canWrite();
    }


    /**
     * 获取当前屏幕的宽度
     *
     * @return 当前屏幕的宽度
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth() {
        // 获取当前屏幕宽度
        return GameVideoApp.app.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取当前屏幕的高度
     *
     * @return 当前屏幕的高度
     */
    public static int getScreenHeight() {
        // 获取当前屏幕高度
        return GameVideoApp.app.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取当前屏幕的密度
     *
     * @return 当前屏幕的密度
     */
    public static float getScreenDensity() {
        // 获取当前屏幕密度
        return GameVideoApp.app.getResources().getDisplayMetrics().density;
    }

    /**
     * 各子渠道信息
     *
     */
    public static class ChannelInfo {
        /**
         * Starts empty and is replaced by the channel name in the static block below, which passes
         * an empty string as the default.
         */
        public static String CHANNEL = "";

        static {
            // Runs on first access to ChannelInfo and reads app, so that first access must come
            // after init. The value is computed once.
            CHANNEL = ChannelUtil.getChannelName(app, "");
        }

    }
}

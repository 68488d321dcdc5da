/*
 * Controls status bar colour, translucency and icon colour across API levels and two vendor
 * systems. Vendor checks read system properties by reflection and cache the answer in static
 * Boolean fields, so each property is read at most once per process. setStatusBarDarkMode applies
 * the standard API 23 flag and then at most one vendor mechanism, MIUI first. tintStatusBar and
 * immersiveStatusBar both clear translucency before colouring, and both turn the 0-1 alpha into a
 * 0-255 value through toAlpha.
 */
package com.aldano.library.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：状态栏颜色和图标模式
 * <p>
 * alpha is the share of black laid over the colour: 0 = the colour as given. Colours are applied
 * from API 21; on API 19-20 immersiveStatusBar only makes the bar translucent and tintStatusBar
 * leaves the bar alone.
 */
public class SystemBarHelper {
    /**
     * Null means not yet checked; after the first call it holds the cached result.
     */
    private static Boolean miui6Later;
    private static Boolean flyme4Later;

    /**
     * 是否MIUI V6及以上
     */
    public static boolean isMIUI6Later() {
        if (miui6Later == null) {
            // e.g. "V6", "V10", "V125"
            String name = getSystemProperty("ro.miui.ui.version.name");
            // An empty property gives parseFirstNumber 0, so devices without MIUI cache false;
            // "V10" gives 10 and passes.
            miui6Later = parseFirstNumber(name) >= 6;
        }
        return miui6Later;
    }

    /**
     * 是否Flyme 4及以上
     */
    public static boolean isFlyme4Later() {
        if (flyme4Later == null) {
            // e.g. "Flyme OS 4.1.1.1A", "Flyme 6.1.0.0A"
            String display = getSystemProperty("ro.build.display.id").toLowerCase(Locale.US);
            int index = display.indexOf("flyme");
            flyme4Later = index >= 0 && parseFirstNumber(display.substring(index)) >= 4;
        }
        return flyme4Later;
    }

    /**
     * 状态栏图标模式：dark为true时图标为深色（用于浅色状态栏）
     */
    public static void setStatusBarDarkMode(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        // Reads and writes the whole visibility set, so flags other than the light-status-bar bit
        // are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
        // MIUI and Flyme are exclusive here. Reflection failures are only printed, and the API 23
        // flag set above still applies.
        if (isMIUI6Later()) {
            try {
                Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkFlag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
                Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask; passing the dark bit as the mask sets or
                // clears only that bit and leaves other extra flags alone.
                setExtraFlags.invoke(window, dark ? darkFlag : 0, darkFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isFlyme4Later()) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkField = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field flagsField = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkField.setAccessible(true);
                flagsField.setAccessible(true);
                int bit = darkField.getInt(null);
                int value = flagsField.getInt(lp);
                // Sets or clears only the dark-icon bit in meizuFlags; setAttributes makes the
                // window apply the changed parameters.
                flagsField.setInt(lp, dark ? (value | bit) : (value & ~bit));
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置状态栏颜色，布局不延伸到状态栏下
     */
    public static void tintStatusBar(Activity activity, int color, float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // A translucent flag would override the colour, and setStatusBarColor only takes
            // effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(darken(color, alpha));
        }
    }

    /**
     * 沉浸式状态栏：布局延伸到状态栏下，状态栏透明（叠加alpha比例的黑色）
     */
    public static void immersiveStatusBar(Activity activity, float alpha) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            // LAYOUT_FULLSCREEN lets content draw under the bar; LAYOUT_STABLE keeps the reported
            // insets fixed when bars change.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // The bar is pure black at the given opacity, e.g. alpha 0.2 gives 51/255 black over
            // the content.
            window.setStatusBarColor(Color.argb(toAlpha(alpha), 0, 0, 0));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19-20 cannot set a colour, so alpha is ignored and the system's translucent bar
            // is used.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Scales each RGB channel toward black by the alpha share and keeps the colour's own alpha
     * channel. e.g. alpha 0.5 gives toAlpha 128 and keep = 1 - 128/255 ≈ 0.498, so red 200 becomes
     * (int)(99.6 + 0.5) = 100.
     */
    private static int darken(int color, float alpha) {
        float keep = 1 - toAlpha(alpha) / 255f;
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep + 0.5f),
                (int) (Color.green(color) * keep + 0.5f), (int) (Color.blue(color) * keep + 0.5f));
    }

    /**
     * Clamps to 0-1, then rounds to 0-255: 0.5 gives (int)(127.5 + 0.5) = 128, -1 gives 0 and 2
     * gives 255.
     */
    private static int toAlpha(float alpha) {
        return (int) (Math.min(Math.max(alpha, 0f), 1f) * 255 + 0.5f);
    }

    private static int parseFirstNumber(String text) {
        Matcher matcher = Pattern.compile("\\d+").matcher(text);
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 读取系统属性，读不到时返回""
     */
    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not in the public SDK, so get(key, default) is called by
            // reflection; any failure, including a missing class, yields "", and a null result is
            // mapped to "" as well.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, "");
            return TextUtils.isEmpty(value) ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Device and system helpers used by the player: screen size and dp conversion, toggling immersive
 * system-UI flags on an activity's decor view, vendor detection for Flyme and MIUI, and whether
 * this app's task is in the foreground. The vendor probes cache their answer in static flags on
 * the first call, so later calls return that first result. The foreground check branches on API
 * level. On Lollipop and later it calls ActivityManager methods reflectively through
 * invokeObjectMethod, with failures logged through Logger and LogUtil.
 */
package com.uc.tudoo.mediaplayer.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.uc.tudoo.common.BaseApplication;
import com.uc.tudoo.util.log.Logger;
import com.uc.tudoo.util.EmptyUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class SystemUtil {

    /******************** screen metrics ********************/
    public static int getScreenWidth(Context context) {
        // A null context gives 0, which MediaFileUtil's short-side and 16:9 helpers pass on.
        if (context == null)
            return 0;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = 0;

        try {
            // Display.getSize is looked up reflectively; if the lookup or the call fails, the
            // older getWidth is used instead.
            Method getSize = Display.class.getMethod(
                    "getSize", new Class[]{Point.class});
            Point realSize = new Point();
            getSize.invoke(display, new Object[]{realSize});
            screenWidth = realSize.x;
        } catch (Exception e) {
            screenWidth = display.getWidth();
        }

        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (context == null)
            return 0;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenHeight = 0;

        try {
            // Same reflective getSize lookup as getScreenWidth, falling back to getHeight.
            Method getSize = Display.class.getMethod(
                    "getSize", new Class[]{Point.class});
            Point realSize = new Point();
            getSize.invoke(display, new Object[]{realSize});
            screenHeight = realSize.y;
        } catch (Exception e) {
            screenHeight = display.getHeight();
        }

        return screenHeight;
    }


    public static int dpToPx(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds positive values to the nearest integer: 10dp at
        // density 2.75 is 27.5, giving 28.
        return (int) (dipValue * metrics.density + 0.5f);
    }

    /******************** decor view ********************/
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void toggleImmersiveMode(Activity activity, int oldUiVisibility) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Any non-zero previous visibility means the caller wants immersive mode turned on.
            boolean enabled = 0 != oldUiVisibility;
            int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
            LogUtil.logDebug("toggleHideyBar", "uiOptions = " + uiOptions);

            // Immersive mode is judged on by the sticky bit alone; when that bit is set, the flags
            // below are flipped even if enabled is false.
            boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
            if (isImmersiveModeEnabled) {
                LogUtil.logDebug("toggleHideyBar", "Turning immersive mode mode off. ");
            } else {
                LogUtil.logDebug("toggleHideyBar", "Turning immersive mode mode on.");

                // With immersive mode off and no request to enable it, nothing changes.
                if (enabled == false) {
                    return;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // XOR toggles each flag, so a flag that was already set on its own is cleared: if
                // only FULLSCREEN was set, it ends up cleared while HIDE_NAVIGATION and
                // IMMERSIVE_STICKY become set.
                uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            return;
        }
    }


    /******************** building ********************/
    private static boolean smartBarChecked = false;
    /**
     * Cached Flyme probe results; once smartBarChecked is true, isMeizuSmartBarDevice returns
     * hasSmartBar without probing again, and nothing here resets them.
     */
    private static boolean hasSmartBar = false;
    private static boolean flymeDetected = false;
    private static boolean flyme16 = false;
    private static boolean flyme17 = false;

    /**
     * MIUI probe cache: once miuiChecked is true, isMiuiV5OrAbove returns miuiV5OrAbove directly.
     */
    private static boolean miuiChecked = false;
    private static boolean miuiV5OrAbove = false;

    public static boolean isMeizuSmartBarDevice() {
        if (smartBarChecked)
            return hasSmartBar;

        // Only builds whose display string contains Flyme are probed; other builds are cached as
        // false.
        if (Build.DISPLAY.contains("Flyme")) {
            detectFlyme();

            if (!hasSmartBar) {
                try {
                    // Build.hasSmartBar is called reflectively as a static method, hence the null
                    // receiver.
                    Method method = Build.class.getMethod("hasSmartBar");
                    hasSmartBar = (Boolean) method.invoke(null);
                } catch (Exception e) {
                    Logger.error("SystemUtil", "isMeizuMXSeries error", e, new Object[0]);
                }
            }
        }

        smartBarChecked = true;
        return hasSmartBar;
    }

    private static void detectFlyme() {
        if (Build.DISPLAY.contains("Flyme")) {
            // Records whether the build is API 16 or 17, alongside the smart-bar flag.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                flyme16 = true;
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                flyme17 = true;
            }

            hasSmartBar = true;
        }

    }

    public static boolean isXiaomiDevice() {
        // MANUFACTURER and BRAND are separate build fields, so this check and isXiaomiBrand can
        // disagree for one device.
        return Build.MANUFACTURER.equals("Xiaomi");
    }

    public static boolean isXiaomiBrand() {
        return "Xiaomi".equals(Build.BRAND);
    }

    public static boolean isMiuiV5OrAbove() {
        if (miuiChecked)
            return miuiV5OrAbove;

        String miui = "";
        try {
            // Reads the hidden SystemProperties.get reflectively; any non-empty MIUI version name
            // counts as true, while an empty value or a failed read counts as false and is cached.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getDeclaredMethod("get", String.class);
            miui = (String) get.invoke(clazz, "ro.miui.ui.version.name");
        } catch (Exception e) {
            Logger.error("SystemUtil", "isMIUISystemV5OrAbove error", e, new Object[0]);
        }
        miuiV5OrAbove = !TextUtils.isEmpty(miui);
        miuiChecked = true;
        return miuiV5OrAbove;
    }

    /**
     * Uses the same 0/1/2 codes as getForegroundStateApi21; before Lollipop it scans running tasks
     * directly.
     */
    public static byte getForegroundState(Context context) {
        byte foregroundState = 0;
        int foreground = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            foregroundState = getForegroundStateApi21(context);
        } else {
            if (context == null) {
                // A null context falls back to the application context; if that is also null, the
                // result is 0.
                if (BaseApplication.getInstance().getApplicationContext() == null) {
                    return foregroundState;
                }

                context = BaseApplication.getInstance().getApplicationContext();
            }
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (mActivityManager != null) {
                // Tasks come most recent first, and the first one whose top and base activities
                // both belong to this app decides the answer: at position 0 the result is 1, and
                // at any later position, e.g. 2, it is 2.
                List<ActivityManager.RunningTaskInfo> appProcess = mActivityManager.getRunningTasks(100);

                if (appProcess != null) {
                    int position = 0;
                    for (ActivityManager.RunningTaskInfo process : appProcess) {
                        ComponentName top = process.topActivity;
                        ComponentName base = process.baseActivity;
                        // Skipped tasks do not advance position, so a matching task that sits
                        // behind only incomplete entries still counts as position 0.
                        if (top == null || base == null) {
                            continue;
                        }
                        String topPkgName = top.getPackageName();
                        String basePkgName = base.getPackageName();
                        if (!EmptyUtils.isEmpty(topPkgName) && topPkgName.equals(context.getPackageName())
                                && !EmptyUtils.isEmpty(basePkgName) && basePkgName.equals(context.getPackageName())) {
                            if (position == foreground) {
                                foregroundState = 1;
                                break;
                            } else {
                                foregroundState = 2;
                                break;
                            }
                        }

                        position++;
                    }
                }
            }
        }

        return foregroundState;
    }

    private static byte getForegroundStateApi21(Context context) {
        boolean hasFound = false;

        // 0: no task of this app, 1: foreground, 2: background
        int foreground = 0;

        if (context == null) {
            if (BaseApplication.getInstance().getApplicationContext() == null) {
                return (byte) 0;
            }

            context = BaseApplication.getInstance().getApplicationContext();
        }

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            try {
                // getAppTasks is called reflectively, and the first task whose base intent names
                // this package is examined; an id other than -1, meaning the task is running,
                // marks it as found and, for now, as background.
                List<?> appProcess = (List<?>) invokeObjectMethod(mActivityManager, "getAppTasks", null, null);
                if (appProcess != null && appProcess.size() > 0) {
                    for (Object iAppTask : appProcess) {

                        ActivityManager.RecentTaskInfo taskInfo = (ActivityManager.RecentTaskInfo) invokeObjectMethod(iAppTask, "getTaskInfo", null, null);

                        if (taskInfo != null && taskInfo.baseIntent.getComponent().getPackageName().equals(context.getPackageName())) {

                            if (taskInfo.id != -1) {
                                hasFound = true;
                                foreground = 2;
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any reflective failure resets the state to 0, so the running-task check below is
                // skipped.
                Logger.error("SystemUtil", "getRunningStateAfter21ApiLevel error", e, new Object[0]);
                hasFound = false;
                foreground = 0;
            }
        }
        if (mActivityManager != null && hasFound) {
            // Only the first running task is read: if its top activity belongs to this app the
            // state becomes 1, otherwise it stays 2.
            List<ActivityManager.RunningTaskInfo> appProcess = mActivityManager.getRunningTasks(1);
            if (appProcess != null && appProcess.size() > 0) {
                ActivityManager.RunningTaskInfo process = appProcess.get(0);
                ComponentName top = process.topActivity;
                ComponentName base = process.baseActivity;
                if (top != null && base != null) {
                    String topPkgName = top.getPackageName();
                    if (!EmptyUtils.isEmpty(topPkgName) && topPkgName.equals(context.getPackageName())) {
                        foreground = 1;
                    } else {
                        foreground = 2;
                    }
                }
            }
        }
        return (byte) foreground;
    }

    private static Object invokeObjectMethod(Object objInvoked, String methodName, Class[] types, Object[] params) {
        try {
            // getMethod finds only public methods, and null types and params mean a no-argument
            // call. Any failure is logged and yields null, as does a method with no return value.
            Method method = objInvoked.getClass().getMethod(methodName, types);
            return method.invoke(objInvoked, params);
        } catch (Exception e) {
            Logger.error("SystemUtil", "invokeObjectMethod error", e, new Object[0]);
        }
        return null;
    }

    private static HashMap<String, SimpleDateFormat> dateFormatCache = new HashMap<String, SimpleDateFormat>();
}

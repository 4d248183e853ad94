/*
 * Rescales the app's and an activity's DisplayMetrics so that a fixed design size fills the real
 * screen. The width in pixels is divided by 360, or the height by 640, and the result becomes the
 * new density. The first call saves the system density and scaled density in static fields and
 * registers a font-scale callback. Later calls and the callback reuse those saved values, so the
 * font ratio is always taken against the original density, not the already changed one.
 */
package net.ralvalix.connect.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 屏幕适配：按设计稿宽度（360dp）或高度（640dp）修改 Activity 和 Application 的 density
 */
public class Density {

    private static final float DESIGN_WIDTH = 360f;
    private static final float DESIGN_HEIGHT = 640f;

    private static float appDensity;
    private static float appScaledDensity;

    /**
     * 按宽度适配
     */
    public static void setDefault(Activity activity) {
        setOrientation(activity, "width");
    }

    /**
     * "height" 按高度适配，其它值按宽度适配
     */
    public static void setOrientation(Activity activity, String orientation) {
        final Application application = activity.getApplication();
        DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        // appDensity is 0 only before the first call, so the callback is registered just once.
        if (appDensity == 0) {
            // 记下系统原来的 density，字体缩放改变时更新 scaledDensity
            appDensity = appDisplayMetrics.density;
            appScaledDensity = appDisplayMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        appScaledDensity = newConfig.fontScale * appDensity;
                    }
                }

                @Override
                public void onLowMemory() {
                }
            });
        }

        float targetDensity;
        if ("height".equals(orientation)) {
            targetDensity = appDisplayMetrics.heightPixels / DESIGN_HEIGHT;
        } else {
            targetDensity = appDisplayMetrics.widthPixels / DESIGN_WIDTH;
        }
        // Keeps the user's font scale: a screen 1080 px wide gives 1080 / 360 = 3.0, and with
        // saved values of 3.3 and 3.0 the scaled density is 3.0 × 1.1 = 3.3.
        float targetScaledDensity = targetDensity * (appScaledDensity / appDensity);
        // DENSITY_DEFAULT is 160, so a density of 3.0 becomes 480 dpi, truncated to an int.
        int targetDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);

        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;

        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;
    }
}

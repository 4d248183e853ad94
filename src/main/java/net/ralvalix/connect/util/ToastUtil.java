/*
 * Shows a toast with the given text, using LENGTH_SHORT when no duration is given; the call must
 * run on a thread with a Looper.
 */
package net.ralvalix.connect.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具
 */
public class ToastUtil {

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}

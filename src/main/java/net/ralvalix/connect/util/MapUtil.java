/*
 * Detects which of three map apps is installed and opens a driving route in one of them through
 * that app's URI scheme. The install checks ask the package manager of the MyApplication instance
 * about each package name. showNavigationSheet shows a bottom popup whose buttons are handled by
 * the caller's listener. Each open method builds a query string with percent-encoded names and
 * hands it to start, which fires an ACTION_VIEW intent in a new task.
 */
package net.ralvalix.connect.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import net.ralvalix.connect.R;
import net.ralvalix.connect.base.MyApplication;

/**
 * 第三方地图导航：检查百度、高德、腾讯地图是否安装，并用各自的路线规划 URI 打开到目的地的导航
 */
public class MapUtil {

    public static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";
    public static final String PN_GAODE_MAP = "com.autonavi.minimap";
    public static final String PN_TENCENT_MAP = "com.tencent.map";

    public static boolean isBaiduMapInstalled() {
        return isInstalled(PN_BAIDU_MAP);
    }

    public static boolean isGdMapInstalled() {
        return isInstalled(PN_GAODE_MAP);
    }

    public static boolean isTencentMapInstalled() {
        return isInstalled(PN_TENCENT_MAP);
    }

    /**
     * A package counts as installed when getPackageInfo returns; NameNotFoundException means it is
     * absent, and any other exception reaches the caller.
     */
    private static boolean isInstalled(String packageName) {
        try {
            MyApplication.getIntance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows map_navagation_sheet at the bottom of the activity, its four buttons passed to the listener.
     */
    public static PopupWindow showNavigationSheet(Activity activity, View.OnClickListener listener) {
        View contentView = activity.getLayoutInflater().inflate(R.layout.map_navagation_sheet, null);
        // Each of these ids must exist in the inflated layout; otherwise findViewById returns null
        // and setOnClickListener throws.
        for (int id : new int[]{R.id.baidu_map, R.id.gaode_map, R.id.tencent_map, R.id.cancel_map}) {
            contentView.findViewById(id).setOnClickListener(listener);
        }
        // Passing true as focusable lets the window take key input such as back, and the
        // background drawable and setOutsideTouchable below let a touch outside the window dismiss
        // it.
        PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88323232")));
        window.setOutsideTouchable(true);
        // Anchored to the decor view at the bottom edge with zero offsets; the window is returned
        // so the caller's listener can dismiss it.
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return window;
    }

    /**
     * 百度地图驾车路线；起点经纬度为 0 时从当前位置出发
     */
    public static void openBaiDuNavi(Context context, double sLat, double sLng, String sName, double dLat, double dLng, String dName) {
        String uri = "baidumap://map/direction?";
        // When both start coordinates are 0, the query goes straight to destination=; the trailing
        // & keeps origin and destination apart when an origin is present.
        if (sLat != 0 || sLng != 0) {
            uri += "origin=latlng:" + sLat + "," + sLng + "|name:" + encode(sName) + "&";
        }
        uri += "destination=latlng:" + dLat + "," + dLng + "|name:" + encode(dName)
                + "&coord_type=gcj02&mode=driving";
        start(context, uri, null);
    }

    /**
     * 高德地图路线规划（驾车）；起点经纬度为 0 时从当前位置出发
     */
    public static void openGaoDeNavi(Context context, double sLat, double sLng, String sName, double dLat, double dLng, String dName) {
        String uri = "amapuri://route/plan/?sourceApplication=" + encode(context.getPackageName());
        if (sLat != 0 || sLng != 0) {
            uri += "&slat=" + sLat + "&slon=" + sLng + "&sname=" + encode(sName);
        }
        uri += "&dlat=" + dLat + "&dlon=" + dLng + "&dname=" + encode(dName) + "&dev=0&t=0";
        // Only this route is pinned to its package with setPackage; the other two leave the choice
        // of handler to the system.
        start(context, uri, PN_GAODE_MAP);
    }

    /**
     * 腾讯地图驾车路线；起点经纬度为 0 时从当前位置出发
     */
    public static void openTencentMap(Context context, double sLat, double sLng, String sName, double dLat, double dLng, String dName) {
        String uri = "qqmap://map/routeplan?type=drive";
        if (sLat != 0 || sLng != 0) {
            uri += "&from=" + encode(sName) + "&fromcoord=" + sLat + "," + sLng;
        }
        uri += "&to=" + encode(dName) + "&tocoord=" + dLat + "," + dLng
                + "&referer=" + encode(context.getPackageName());
        start(context, uri, null);
    }

    private static void start(Context context, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        // NEW_TASK lets a non-activity Context start the map app; if no app handles the URI,
        // startActivity throws ActivityNotFoundException, and nothing here catches it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String encode(String text) {
        // A null name becomes an empty string, so the URI carries an empty name value rather than
        // the text null.
        return text == null ? "" : Uri.encode(text);
    }
}

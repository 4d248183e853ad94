/*
 * Shows a map with one marker per device parsed from the shared device JSON, plus the user's own
 * location dot, and lets the user open a device screen or hand a device's coordinates to an
 * installed navigation app. onCreate sets up the map once. Each onStart asks for permissions,
 * redraws every device marker and re-registers the click listeners and info window adapter. The
 * map drives the location client through activate and deactivate, and fixes flow back through
 * onLocationChanged. Marker clicks record the chosen marker. buttonClick either stores a
 * destination and opens a bottom sheet, whose buttons reach onClick, or opens the device screen.
 */
package net.ralvalix.connect.bokaiwulian;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.blankj.utilcode.util.StringUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

import net.ralvalix.connect.R;
import net.ralvalix.connect.activity.DeviceActivity;
import net.ralvalix.connect.adapter.AMapInfoWindowCN;
import net.ralvalix.connect.domain.DeviceCreatDataInfo;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.permission.PermissionRequest;
import net.ralvalix.connect.util.MapUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * Activity that is the map's location source and also handles clicks on the map, on markers and on
 * the navigation sheet's buttons.
 */
@ContentView(R.layout.activity_overlay)
public class BokaiwulianOverlayActivity extends AppCompatActivity implements AMapLocationListener, LocationSource,
        AMap.OnMapClickListener, AMap.OnMarkerClickListener, View.OnClickListener {

    /**
     * Log tag, used only when a fix from the initLocation client fails.
     */
    private static final String TAG = "OverlayAMapActivity";
    private AMap aMap;
    private MapView mapView;
    /**
     * Holds whichever client was created last: activate creates and starts one only while this is
     * null, initLocation replaces it without starting it, and deactivate stops it, destroys it and
     * sets it back to null.
     */
    private AMapLocationClient mLocationClient;
    /**
     * Set by activate and cleared by deactivate. While it is null, both location callbacks drop
     * every fix.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClientOption mLocationOption;
    private PermissionRequest permissionRequest;
    /**
     * Code for the system settings dialog, checked again in onActivityResult.
     */
    private static final int REQUEST_CODE_SETTING = 300;
    /**
     * Code that permissionListener checks before showing its toasts or calling initLocation.
     */
    private static final int REQUEST_CODE_PERMISSION_SINGLE = 100;

    private LinearLayout amap_infowindow;
    private Button baidu_btn;
    private Button gaode_btn;
    private Button tencent_btn;
    private Button cancel_btn2;
    /**
     * A new popup is built on every dhPopupView call. The cancel button dismisses the one built
     * last.
     */
    private PopupWindow window;

    /**
     * Last marker clicked that is not the user's own position. It stays null until the first such
     * click, and buttonClick's info branch calls through it.
     */
    private Marker curShowWindowMarker;
    private AMapInfoWindowCN adapter;
    /**
     * Reset to false on each marker click. With the window showing, the first map click only sets
     * it to true, and the second map click hides the window.
     */
    private boolean infoWindowShown = false;

    /**
     * latx holds the destination latitude and laty its longitude. Both start at 0.0 until
     * buttonClick's map branch sets them.
     */
    private Double lastX = 0.0;
    private Double latx =  lastX;
    private Double laty = lastX;
    private String  mAddress =null;
    /**
     * Last successful fix. It is null before the first fix, so until then onMarkerClick treats
     * every marker as a device.
     */
    private LatLng myLatLng;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a caller whose Context is not an Activity start this screen.
     */
    public static void actionStart(Context c){
        Intent intent = new Intent(c,BokaiwulianOverlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    /**
     * Bound to the back button by the xUtils injection in onCreate.
     */
    @Event(R.id.btn_overback)
    private void onClickClose(View v) {
        finish();
    }

    /**
     * AndPermission callbacks. Only request code 100 gets the toasts and initLocation. The
     * always-denied check below runs for every code and opens a settings dialog whose result comes
     * back with code 300.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {

            if (requestCode == REQUEST_CODE_PERMISSION_SINGLE) {

                Toast.makeText(BokaiwulianOverlayActivity.this,getResources().getString(R.string.feedback_map_5),
                        Toast.LENGTH_SHORT).show();
                initLocation();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {

            if (requestCode == REQUEST_CODE_PERMISSION_SINGLE) {

                Toast.makeText(BokaiwulianOverlayActivity.this,getResources().getString(R.string.feedback_map_6),
                        Toast.LENGTH_SHORT).show();
            }
            if (AndPermission.hasAlwaysDeniedPermission(BokaiwulianOverlayActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(BokaiwulianOverlayActivity.this, REQUEST_CODE_SETTING)
                        .setTitle(getResources().getString(R.string.feedback_map_7))
                        .setMessage(getResources().getString(R.string.feedback_map_8))
                        .setPositiveButton(getResources().getString(R.string.feedback_map_9))
                        .show();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_overlay_amap);
        // Runs after setContentView, so the @Event handler binds to views that already exist.
        x.view().inject(this);
        mapView = (MapView) findViewById(R.id.AMap);
        // Hands the saved map state to the MapView before getMap is used in init.
        mapView.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // Makes sure setMapProperty runs only once for each activity instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            setMapProperty();

        }
    }

    private void setMapProperty() {

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The location dot follows the device's heading, and fixes do not move the camera.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        myLocationStyle.strokeWidth(1.0f);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMapLanguage("zh_cn");
        // Registers this activity as the location source, so the map calls activate and deactivate
        // on it.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // Starts at zoom level 5, a country-wide view, since no device bounds are applied.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(5));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new request is built on every onStart, so the permission check runs again each time
        // the screen comes back to the foreground.
        permissionRequest = new PermissionRequest(this, new PermissionRequest.PermissionCallback() {
            @Override
            public void onSuccessful() {
                Toast.makeText(BokaiwulianOverlayActivity.this, getResources().getString(R.string.feedback_map_1), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(BokaiwulianOverlayActivity.this, getResources().getString(R.string.feedback_map_2), Toast.LENGTH_LONG).show();
            }
        });
        amap_infowindow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.baidumap_infowindow, null);
        if (mapView == null) {
            mapView = (MapView) findViewById(R.id.AMap);
        }

        // Reads the same map again; mapView is already set unless onCreate skipped it.
        aMap = mapView.getMap();
        permissionRequest.request();
        // Rebuilds the markers from the current deviceJSON each time the screen starts.
        initDeviceInfo();

        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        adapter = new AMapInfoWindowCN(this);
        aMap.setInfoWindowAdapter(adapter);
    }

    /**
     * Clears the whole map, parses the device list and adds one marker per device that has
     * non-empty, non-zero coordinates. Any exception, such as bad JSON, non-numeric coordinates or
     * a missing status object, stops the loop with a toast. Markers added before the failure stay
     * on the map.
     */
    public void initDeviceInfo() {
        //清除原有数据
        aMap.clear();
        try {
            List<DeviceCreatDataInfo> results = JSON.parseArray(GlobalContants.deviceJSON, DeviceCreatDataInfo.class);
            // A null parse result leaves the map empty after the clear.
            if (results == null) {
                return;
            } else {
                for (int j = 0; j < results.size(); j++) {
                    if (StringUtils.isEmpty(results.get(j).getDeviceLatitude())
                            || StringUtils.isEmpty(results.get(j).getDeviceLongitude())) {
                        continue;
                    }

                    // parseDouble throws on text that is not a number, which ends the whole loop
                    // through the catch below.
                    double latitude = Double.parseDouble(results.get(j).getDeviceLatitude());
                    double longitude = Double.parseDouble(results.get(j).getDeviceLongitude());
                    // Either coordinate at exactly 0 means no marker is drawn. A negative
                    // latitude or longitude is kept.
                    if (latitude != 0 && longitude != 0) {
                        LatLng ll = new LatLng(latitude, longitude);
                        BitmapDescriptor bitmap = null;
                        // Icon order: alarm status "1" gives red whatever the online state, then
                        // "online" gives green, and anything else gives gray. getDeviceStatus is
                        // read only when the alarm check fails.
                        if ("1".equals(results.get(j).getDeviceAlarmStatus())) {
                            bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.local_red_1));
                        } else if ("online".equals(results.get(j).getDeviceStatus().getStatus())) {
                            bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.local_gree_1));
                        } else if ("offline".equals(results.get(j).getDeviceStatus().getStatus())) {
                            bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.local_gray_1));
                        } else {
                            bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.local_gray_1));
                        }
                        // The snippet carries the whole device record as JSON text with the
                        // marker. zIndex 9 draws device markers above lower layers.
                        MarkerOptions option = new MarkerOptions()
                                .position(ll)
                                .snippet(JSONObject.toJSONString(results.get(j)))
                                .icon(bitmap)
                                .zIndex(9)
                                .draggable(true);
                        aMap.addMarker(option);
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.feedback_map_11), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 这里的requestCode跟前面的对应
        if (requestCode == REQUEST_CODE_SETTING) {

            Toast.makeText(this, getResources().getString(R.string.feedback_map_10), Toast.LENGTH_LONG).show();
        }
    }

    /*
     * 定位成功后回调函数
     */
    AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (mListener != null && amapLocation != null) {
                if (amapLocation != null
                        && amapLocation.getErrorCode() == 0) {
                    mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                } else {
                    String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                            + amapLocation.getErrorInfo();
                    Log.i(TAG,errText);
                }
            }
        }
    };


    /**
     * Builds a one-shot client from getDefaultOption and replaces mLocationClient. It does not
     * call startLocation.
     */
    public void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位参数
        mLocationClient.setLocationOption(getDefaultOption());
        mLocationClient.disableBackgroundLocation(true);
        // 设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
    }


    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // High-accuracy, single-fix options that include the address. The GPS-first wait, sensors
        // and the latest-of-several fix are all turned off.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setGpsFirst(false);
        //设置是否返回地址信息
        mOption.setNeedAddress(true);
        //单次定位
        mOption.setOnceLocation(true);
        mOption.setOnceLocationLatest(false);
        // setLocationProtocol is static, so it applies to every location client in the process,
        // not only this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //设置是否使用传感器
        mOption.setSensorEnable(false);
        //设置是否开启wifi扫描，默认为是，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setWifiScan(true);
        //开启缓存机制
        mOption.setLocationCacheEnable(true);
        return mOption;
    }

    /*
     * 声明周期函数
     */

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        if (mapView != null) {
            // Forwards the lifecycle call to the map. The null checks cover a map view that was
            // never found.
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        if (mapView != null) {
            mapView.onPause();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }


    @Override
    public void onLocationChanged(AMapLocation location) {
        // Error code 0 is a successful fix. Failed fixes from the activate client are dropped
        // without logging.
        if (mListener != null && location != null) {
            if (location != null && location.getErrorCode() == 0) {
                mListener.onLocationChanged(location);// 显示系统小蓝点
                // Recorded so onMarkerClick can tell the user's own position from a device marker.
                myLatLng = new LatLng(location.getLatitude(),location.getLongitude());
            }
        }
    }


    /**
     * Stores the map's listener and, only when no client exists, creates one that reports to this
     * activity with high-accuracy options and starts it.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mLocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            /*
            这个 一定要启动
             */
            mLocationClient.startLocation();

        }
    }

    /**
     * Setting the client to null lets the next activate build and start a new one.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void onMapClick(LatLng latLng) {

        // With no marker clicked yet, or its window hidden, the method does nothing.
        if ((curShowWindowMarker != null) && curShowWindowMarker.isInfoWindowShown()) {

            if (!infoWindowShown) {
                infoWindowShown = true;
                return;
            }
        }

        if ((curShowWindowMarker != null) && curShowWindowMarker.isInfoWindowShown()) {

            if (infoWindowShown) {
                curShowWindowMarker.hideInfoWindow();
            }
        }
    }


    /**
     * 记录被点击的设备Marker（忽略自身位置），返回false以使用默认的信息窗口行为
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // LatLng equality compares coordinates, so only a marker placed exactly on the last fix is
        // ignored.
        if (!marker.getPosition().equals(myLatLng)){
            curShowWindowMarker = marker;
            infoWindowShown = false;
            return false;
        }
        return false;
    }



    /**
     * The map branch parses both coordinate strings, so null or non-numeric values throw. It
     * stores the name as the destination label and opens the navigation sheet. The info branch
     * opens the device screen by name and hides the info window, which needs an earlier marker
     * click.
     */
    public void buttonClick(View v,String name,String deviceLatitude,String deviceLongitude){
        switch(v.getId()){
            case R.id.map_device_map:
                    latx = Double.parseDouble(deviceLatitude);
                    laty = Double.parseDouble(deviceLongitude);
                    mAddress = name;
                    dhPopupView();
                    break;

            case R.id.map_device_info:
                    DeviceActivity.actionStart(this,name);
                    curShowWindowMarker.hideInfoWindow();
                    break;

            default:
                    break;
        }
    }

    /**
     * Inflates a new bottom sheet with four buttons that all go to onClick. Being focusable and
     * touchable outside, it closes on a tap outside it.
     */
    private void dhPopupView() {

        View view = getLayoutInflater().inflate(R.layout.map_navagation_sheet, null);
        baidu_btn = view.findViewById(R.id.baidu_map);
        gaode_btn = view.findViewById(R.id.gaode_map);
        tencent_btn = view.findViewById(R.id.tencent_map);
        cancel_btn2 = view.findViewById(R.id.cancel_map);

        baidu_btn.setOnClickListener(this);
        gaode_btn.setOnClickListener(this);
        tencent_btn.setOnClickListener(this);
        cancel_btn2.setOnClickListener(this);
        window = new PopupWindow();
        window.setContentView(view);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88323232")));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        window.setClippingEnabled(false);
        //获取可使用窗口大小
        Rect rect = new Rect();
        // rect gets the visible frame, used below to lift the sheet above any part of the window
        // below that frame.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //获取屏幕高度
        int screenHeight = getWindow().getDecorView().getHeight();
        //设置菜单底部出现
        window.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, screenHeight - rect.bottom);
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.baidu_map:
                if (MapUtil.isBaiduMapInstalled()) {
                    MapUtil.openBaiDuNavi(this, 0, 0, null, latx, laty, mAddress);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.feedback_map_12), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.gaode_map:
                if (MapUtil.isGdMapInstalled()) {
                    MapUtil.openGaoDeNavi(this, 0, 0, null, latx, laty, mAddress);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.feedback_map_13), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.tencent_map:
                if (MapUtil.isTencentMapInstalled()) {
                    MapUtil.openTencentMap(this, 0, 0, null, latx, laty, mAddress);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.feedback_map_14), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.cancel_map:
                if (window != null)
                    window.dismiss();
        }
    }
}

/*
 * Shows devices from a global JSON string as coloured markers on an AMap map, together with the
 * user's own position, and lets the user open a device page or navigate to a device in an external
 * map app. onCreate forwards the saved state to the MapView and styles the map; enabling the
 * location layer makes the map call activate, whose results reach onLocationChanged and record the
 * user's own LatLng. Each onStart asks for permissions, rebuilds every marker and installs the
 * click listeners and info-window adapter. Tapping a marker records it for onMapClick and
 * onMarkerClick. buttonClick stores a device's coordinates and address in fields that onClick
 * later passes to the chosen navigation app.
 */
package net.ralvalix.connect.activity;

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
import net.ralvalix.connect.adapter.AMapInfoWindowCN;
import net.ralvalix.connect.domain.DeviceCreatDataInfo;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.permission.PermissionRequest;
import net.ralvalix.connect.util.MapUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_new_overlay)
public class NewOverlayActovity extends AppCompatActivity implements AMapLocationListener, LocationSource, AMap.OnMapClickListener, AMap.OnMarkerClickListener, View.OnClickListener {

    private static final String TAG = "OverlayAMapActivity";
    private MapView mapView;
    /**
     * Request code matched in the permission listener; only this code triggers initLocation on
     * success.
     */
    private static final int REQUEST_CODE_PERMISSION_SINGLE = 100;
    /**
     * Code for the settings dialog; onActivityResult reacts only to this value.
     */
    private static final int REQUEST_CODE_SETTING = 300;
    private PermissionRequest permissionRequest;

    private AMap aMap;
    private LinearLayout amap_infowindow;

    /**
     * Starts false after each marker tap and is set true by the first map click. Only a second map
     * click with the window still open hides it.
     */
    private boolean infoWindowShown = false; // 记录某个点的infowindow是否显示
    private Marker curShowWindowMarker; // 记录当前显示的InfoWindow Marker
    private AMapInfoWindowCN adapter;
    private LatLng myLatLng;

    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;


    /**
     * Zero default that latx and laty copy. Both stay 0.0 until buttonClick parses a device's
     * coordinates.
     */
    private Double lastX = 0.0;

    /**
     * latx holds latitude and laty holds longitude, in that order. onClick passes them to the
     * navigation helpers as the destination.
     */
    private Double latx = lastX, laty = lastX;

    private String mAddress;

    /**
     * On success for REQUEST_CODE_PERMISSION_SINGLE it builds the one-shot client via
     * initLocation. On any failure it checks for permanently denied permissions and offers the
     * system settings dialog, whose return is seen in onActivityResult.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == REQUEST_CODE_PERMISSION_SINGLE) {
                Toast.makeText(NewOverlayActovity.this, getResources().getString(R.string.feedback_map_5), Toast.LENGTH_SHORT).show();

                initLocation();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == REQUEST_CODE_PERMISSION_SINGLE) {
                Toast.makeText(NewOverlayActovity.this, getResources().getString(R.string.feedback_map_6), Toast.LENGTH_SHORT).show();
            }

            if (AndPermission.hasAlwaysDeniedPermission(NewOverlayActovity.this, deniedPermissions)) {

                AndPermission.defaultSettingDialog(NewOverlayActovity.this, REQUEST_CODE_SETTING)
                        .setTitle(getResources().getString(R.string.feedback_map_7))
                        .setMessage(getResources().getString(R.string.feedback_map_8))
                        .setPositiveButton(getResources().getString(R.string.feedback_map_9)).show();
            }
        }
    };

    /**
     * Builds options for a single high-accuracy fix with an address; it is used only by
     * initLocation, while activate builds its own options.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭

        /**
         * 设置是否返回地址信息（默认返回地址信息）
         */
        mOption.setNeedAddress(true);

        /**
         * 设置仅定位一次。默认为false
         */
        mOption.setOnceLocation(true);
        /**
         * 单次定位最新结果，不使用设备缓存的WIFI结果
         * 在设置setOnceLocation(true)的时候, 设置setOnceLocationLatest(boolean b)接口为true, 启动定位时SDK会返回最近3s内精度最高的一次定位结果.
         */
        mOption.setOnceLocationLatest(false);

        /**
         * 设置网络请求协议为HTTP
         */
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        /**
         * 设置是否使用设备传感器。默认是true
         */
        mOption.setSensorEnable(false);
        /**
         * 设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
         */
        mOption.setWifiScan(true);

        /**
         * 设置定位缓存模式
         */
        mOption.setLocationCacheEnable(true);
        return mOption;
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, NewOverlayActovity.class);
        // NEW_TASK lets callers pass a non-Activity context, such as an application or service
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Event(R.id.map_device_close)
    private void onClickClose(View v) {
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_overlay_amap);
        // 不要忘记注入视图
        x.view().inject(this);

        mapView = (MapView) findViewById(R.id.AMap);
        // The MapView must get onCreate with the saved state before getMap is used, so that the
        // map restores its own state.
        mapView.onCreate(savedInstanceState);

        init();


    }

    private void init() {
        // The null guard applies the map style only once, even though onStart later reassigns
        // aMap.
        if (aMap == null) {
            aMap = mapView.getMap();
            setMapProperty();
        }
    }

    private void setMapProperty() {

        //设置定位蓝点模式
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER); //连续定位、蓝点不会移动到地图中心点，地图依照设备方向旋转，并且蓝点会跟随设备移动。
        myLocationStyle.strokeColor(Color.BLACK);//设置定位蓝点精度圆圈的边框颜色的方法。
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));//设置定位蓝点精度圆圈的填充颜色的方法。
        myLocationStyle.strokeWidth(1.0f);//设置定位蓝点精度圆圈的边框宽度的方法。
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setMapLanguage("zh_cn");

        // Registering this activity as the location source, then enabling the location layer,
        // makes the map call activate with its own listener.
        aMap.setLocationSource(this);// 设置定位监听

        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示

        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        // Zoom level 5 gives a wide starting view; the camera does not follow the user because the
        // rotate-no-center type is used.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(5));

    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new PermissionRequest with its own toast callbacks is built on every start, so the
        // request repeats each time the activity becomes visible.
        permissionRequest = new PermissionRequest(this, new PermissionRequest.PermissionCallback() {

            @Override
            public void onSuccessful() {
                Toast.makeText(NewOverlayActovity.this, getResources().getString(R.string.feedback_map_1), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(NewOverlayActovity.this, getResources().getString(R.string.feedback_map_2), Toast.LENGTH_LONG).show();
            }
        });
        amap_infowindow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.baidumap_infowindow, null);

        // 初始化地图控制器对象
        if (mapView == null) {
            mapView = (MapView) findViewById(R.id.AMap);
        }
        // aMap is reassigned from the same MapView on each start before markers and listeners are
        // attached.
        aMap = mapView.getMap();

        permissionRequest.request();

        // Markers are rebuilt on every start, so changes to GlobalContants.deviceJSON show up when
        // the user returns to the screen.
        initDeviceInfo();

        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        adapter = new AMapInfoWindowCN(this);
        aMap.setInfoWindowAdapter(adapter);
    }

    /**
     * Clears every overlay and adds one marker per device whose latitude and longitude are
     * non-empty and non-zero. Any exception, such as a non-numeric coordinate or a missing status,
     * leaves the loop at once. Markers added before it stay, later entries are skipped, and only a
     * toast is shown.
     */
    public void initDeviceInfo() {
        //清除地图上的所有覆盖物
        aMap.clear();

        try {
            List<DeviceCreatDataInfo> deviceList = JSON.parseArray(GlobalContants.deviceJSON, DeviceCreatDataInfo.class);
            // A null parse result leaves the map empty without a toast.
            if (null == deviceList) {
                return;
            }

            int deviceSize = deviceList.size();
            for (int i = 0; i < deviceSize; i++) {
                if (StringUtils.isEmpty(deviceList.get(i).getDeviceLatitude()) || StringUtils.isEmpty(deviceList.get(i).getDeviceLongitude())) {
                    continue;
                }

                double laidu = Double.parseDouble(deviceList.get(i).getDeviceLatitude());
                double jingdu = Double.parseDouble(deviceList.get(i).getDeviceLongitude());

                // Only entries with both values non-zero get a marker. A stored "0" parses to 0.0
                // and is skipped; a negative coordinate is kept.
                if ((jingdu != 0) && (laidu != 0)) {

                    //创建位置
                    LatLng latLng = new LatLng(laidu, jingdu);
                    //创建图标
                    BitmapDescriptor icon = null;
                    // Alarm takes precedence over connection state: a device with alarm status "1"
                    // is red even when online. Online is green, and offline or any other status is
                    // grey.
                    if ("1".equals(deviceList.get(i).getDeviceAlarmStatus())) {
                        icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.local_red_1));
                    } else if ("online".equals(deviceList.get(i).getDeviceStatus().getStatus())) {
                        icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.local_gree_1));
                    } else if ("offline".equals(deviceList.get(i).getDeviceStatus().getStatus())) {
                        icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.local_gray_1));
                    } else {
                        icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.local_gray_1));
                    }
                    //创建Marker标记
                    MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                            .snippet(JSONObject.toJSONString(deviceList.get(i))).icon(icon).zIndex(9).draggable(true);
                    aMap.addMarker(markerOptions);
                }
            }
        } catch (Exception e) {
            Toast.makeText(NewOverlayActovity.this, getResources().getString(R.string.feedback_map_11), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the return from the settings dialog is handled; other request codes are ignored.
        switch (requestCode) {
            case REQUEST_CODE_SETTING: {
                Toast.makeText(this, getResources().getString(R.string.feedback_map_10), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Replaces mLocationClient with a one-shot client that reports to mLocationListener, not to
     * this activity. This client is not started here.
     */
    public void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位参数
        mLocationClient.setLocationOption(getDefaultOption());
        // The argument true asks the client to remove its background-location notification.
        mLocationClient.disableBackgroundLocation(true);
        // 设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
    }

    /**
     * 监听回调函数
     */
    AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Unlike the activity's own onLocationChanged, this listener logs failures and does
            // not record myLatLng.
            if (mListener != null && aMapLocation != null) {
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                } else {
                    String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                    Log.i(TAG, errText);

                }
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        if (null != mapView) {
            mapView.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        if (null != mapView) {
            mapView.onPause();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        if (null != mapView) {
            mapView.onSaveInstanceState(outState);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mapView.onDestroy();

        //销毁定位客户端
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Failed fixes, those with a non-zero error code, are dropped silently here, and myLatLng
        // keeps its last good value.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点


                //当获取当前的位置信息成功之后,将位置信息经纬度给myLatLng
                myLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            }
        }

    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map supplies this listener; forwarding fixes to it draws the blue dot. It is cleared
        // again in deactivate.
        mListener = onLocationChangedListener;
        // A client is created and started only when none exists, so repeated activate calls reuse
        // the running client. Since once-only is not set here, it keeps delivering fixes to this
        // activity.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;

        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        // Nulling the client after destroying it lets the next activate build and start a fresh
        // one.
        mLocationClient = null;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // 如果点击空白处 隐藏已显示的InfoWindow
        if ((curShowWindowMarker != null) && curShowWindowMarker.isInfoWindowShown() && !infoWindowShown) {
            infoWindowShown = true;
            return;
        } else if ((curShowWindowMarker != null) && curShowWindowMarker.isInfoWindowShown() && infoWindowShown) {
            curShowWindowMarker.hideInfoWindow();
        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {

        // myLatLng is null until the first good fix, and LatLng.equals(null) is false, so every
        // marker counts until then.
        if (marker.getPosition().equals(myLatLng)) {
            return false;
        }

        // 设置当前显示的infowindow对应的Marker，用于地图点击隐藏infowindow用
        curShowWindowMarker = marker;
        // 将infoWindow在地图点击隐藏置位
        infoWindowShown = false;

        // Returning false keeps AMap's default handling, so the info window opens and the camera
        // moves to the marker.
        return false;
    }

    /**
     * For map_device_info it opens DeviceActivity with the address and hides the current window,
     * which needs a prior marker tap to set curShowWindowMarker. For map_device_map it parses both
     * coordinate strings, so a non-numeric value throws here, then stores them and the address
     * before showing the sheet.
     */
    public void buttonClick(View v, String mAddress, String deviceLatitude, String deviceLongitude) {
        switch (v.getId()) {
            case R.id.map_device_info:
                DeviceActivity.actionStart(NewOverlayActovity.this, mAddress);
                curShowWindowMarker.hideInfoWindow();
                break;
            case R.id.map_device_map:

                latx = Double.parseDouble(deviceLatitude);
                laty = Double.parseDouble(deviceLongitude);
                this.mAddress = mAddress;
                dhPopupView();
                break;
        }
    }

    // 底部导航地图显示
    private Button baidu_btn, gaode_btn, tencent_btn, cancel_btn2;
    private PopupWindow window;

    /**
     * Builds a new bottom sheet on each call, with one button per navigation app plus cancel. All
     * of them route to onClick, and the window field always holds the latest sheet.
     */
    private void dhPopupView() {

        View conentView = getLayoutInflater().inflate(R.layout.map_navagation_sheet, null);

        // 百度地图
        baidu_btn = (Button) conentView.findViewById(R.id.baidu_map);
        //高德地图
        gaode_btn = (Button) conentView.findViewById(R.id.gaode_map);
        //腾讯地图
        tencent_btn = (Button) conentView.findViewById(R.id.tencent_map);
        //取消
        cancel_btn2 = (Button) conentView.findViewById(R.id.cancel_map);
        baidu_btn.setOnClickListener(this);
        gaode_btn.setOnClickListener(this);
        tencent_btn.setOnClickListener(this);
        cancel_btn2.setOnClickListener(this);

        window = new PopupWindow();
        window.setContentView(conentView);
        // 设置弹出窗体的宽
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with setOutsideTouchable(true) is what lets a touch
        // outside the sheet dismiss it.
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88323232")));
        // 设置弹出窗体可获取焦点
        window.setFocusable(true);
        //设置点击窗口外边窗口消失
        window.setOutsideTouchable(true);
        // 更新弹出窗体
        window.update();
        // Clipping is off so the sheet can be positioned beyond the window bounds computed from
        // the visible frame.
        window.setClippingEnabled(false);
        Rect outRect = new Rect();
        NewOverlayActovity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        //获取到屏幕的高度
        int screenheight = NewOverlayActovity.this.getWindow().getDecorView().getHeight();
        // The y offset lifts the sheet above whatever covers the bottom of the decor view.
        // Example: a decor height of 1920 and a visible frame bottom of 1794 give an offset of 126
        // pixels, so the sheet sits just above that strip.
        window.showAtLocation(conentView,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, screenheight - outRect.bottom);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baidu_map:
                //判断百度地图是否安装,如果已经安装打开地图并做跳转
                if (MapUtil.isBaiduMapInstalled()) {
                    // Each navigation call passes 0.0, 0.0 and null as the origin and the stored
                    // latx, laty and mAddress as the destination. The app buttons do not dismiss
                    // the sheet themselves.
                    MapUtil.openBaiDuNavi(NewOverlayActovity.this, 0.0, 0.0, null, latx, laty, mAddress);
                } else {
                    Toast.makeText(NewOverlayActovity.this, getResources().getString(R.string.feedback_map_12), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.gaode_map:
                //判断高德地图是否安装,如果已经安装打开地图并做跳转
                if (MapUtil.isGdMapInstalled()) {
                    MapUtil.openGaoDeNavi(NewOverlayActovity.this, 0.0, 0.0, null, latx, laty, mAddress);
                } else {
                    Toast.makeText(NewOverlayActovity.this, getResources().getString(R.string.feedback_map_13), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tencent_map:
                if (MapUtil.isTencentMapInstalled()) {
                    MapUtil.openTencentMap(NewOverlayActovity.this, 0.0, 0.0, null, latx, laty, mAddress);
                } else {
                    Toast.makeText(NewOverlayActovity.this, getResources().getString(R.string.feedback_map_14), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cancel_map:
                // window is null until dhPopupView has run once; cancel dismisses only the most
                // recent sheet.
                if (window != null) {
                    window.dismiss();
                }
                break;
        }
    }

}

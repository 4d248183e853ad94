/*
 * Shows devices from a global JSON list as coloured markers on an AMap map, shows the user's own
 * position through the map's location layer, and offers navigation to a chosen device through
 * external map apps. onCreate builds the map view and sets up the location layer. onStart asks for
 * permissions, rebuilds the markers and installs the click listeners and the info window adapter.
 * The map calls activate and deactivate to start and stop a location client, whose fixes feed
 * mListener and myLatLng. buttonClick either opens a device screen or stores a target and shows a
 * popup whose buttons launch navigation to it.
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
import net.ralvalix.connect.adapter.AMapInfoWindow;
import net.ralvalix.connect.domain.DeviceCreatDataInfo;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.permission.PermissionRequest;
import net.ralvalix.connect.util.MapUtil;

import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * The activity is both the map's LocationSource and the AMap client's listener, so it receives the
 * map's activate and deactivate calls and the location fixes itself.
 */
public class BokaiwulianOverlayAMapActivity extends AppCompatActivity implements AMapLocationListener,
        LocationSource, AMap.OnMapClickListener,AMap.OnMarkerClickListener, View.OnClickListener {

    private static final String TAG = "OverlayAMapActivity";
    /**
     * permissionListener only acts on results that carry this request code.
     */
    private static final int REQUEST_CODE_PERMISSION_SINGLE = 100;
    /**
     * Given to the settings dialog and checked again in onActivityResult when the user comes back
     * from settings.
     */
    private static final int REQUEST_CODE_SETTING = 300;

    private MapView mapView;
    private AMap aMap;
    private Marker curShowWindowMarker;// 当前被点击的Marker
    private PermissionRequest permissionRequest;

    /**
     * Last successful fix from onLocationChanged, and null until the first one arrives;
     * onMarkerClick compares marker positions with it so that the own-location marker is not
     * tracked.
     */
    private LatLng myLatLng;

    /**
     * Two-step state for hiding the info window: onMarkerClick resets it to false, and onMapClick
     * sets it on the first map tap and hides the window on the second.
     */
    private boolean infoWindowShown = false;
    private LinearLayout amap_infowindow;
    private Button baidu_btn;
    private Button gaode_btn;
    private Button tencent_btn;
    private Button cancel_btn2;
    private PopupWindow window;
    
    //    定位相关
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;         //定位发起端
    private AMapLocationClientOption mLocationOption;   //定位参数
    private AMapInfoWindow adapter;
    private String mAddress;//目标地址
    /**
     * latx and laty start at 0.0 and are overwritten by buttonClick before the popup's navigation
     * buttons read them; latx holds the latitude and laty the longitude.
     */
    private Double lastX = 0.0;
    private Double latx=lastX;
    private Double laty=lastX;
    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * Activity.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, BokaiwulianOverlayAMapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The xUtils binding takes effect only after x.view().inject(this) runs in onCreate.
     */
    @Event(R.id.map_device_close)
    private void onClickClose(View v){
        finish();
    }

    /**
     * Only a successful grant with REQUEST_CODE_PERMISSION_SINGLE leads to initLocation; a failure
     * shows a toast and may also open the settings dialog.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            // 权限申请成功回调。
            // 这里的requestCode就是申请时设置的requestCode。
            if (requestCode == REQUEST_CODE_PERMISSION_SINGLE) {
                Toast.makeText(BokaiwulianOverlayAMapActivity.this, getResources().getString(R.string.feedback_map_5), Toast.LENGTH_SHORT).show();
                initLocation();
            }


        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (requestCode == REQUEST_CODE_PERMISSION_SINGLE) {
                Toast.makeText(BokaiwulianOverlayAMapActivity.this, getResources().getString(R.string.feedback_map_6), Toast.LENGTH_SHORT).show();
            }

            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
            if (AndPermission.hasAlwaysDeniedPermission(BokaiwulianOverlayAMapActivity.this, deniedPermissions)) {
                // The dialog's result comes back through onActivityResult with
                // REQUEST_CODE_SETTING.
                AndPermission.defaultSettingDialog(BokaiwulianOverlayAMapActivity.this, REQUEST_CODE_SETTING)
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
        // Injection must follow setContentView so that the annotated handlers can find their
        // views.
        x.view().inject(this);
        mapView = (MapView) findViewById(R.id.AMap);
        mapView.onCreate(savedInstanceState); //必须要写
        init();
    }

    private void init() {
        // The null check makes setMapProperty run only once per activity instance, even if init is
        // called again.
        if (aMap == null) {
            aMap = mapView.getMap();
            setMapProperty();
        }
    }

    /**
     * 对地图属性进行配置
     */
    private void setMapProperty() {
        //设置地图定位的蓝点的显示图标以及可视化效果
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);//连续定位，蓝点随设备方向旋转，视角不移动到地图中心点
        myLocationStyle.strokeColor(Color.BLACK);//设置定位蓝点精度圆圈的边框颜色的方法。
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));//设置定位蓝点精度圆圈的填充颜色的方法。
        myLocationStyle.strokeWidth(1.0f);//设置定位蓝点精度圆圈的边框宽度的方法。
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        // Map labels are shown in English.
        aMap.setMapLanguage("en");
        // The source is registered before setMyLocationEnabled(true), which is the call that makes
        // the map invoke activate.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
        aMap.moveCamera(CameraUpdateFactory.zoomTo(5));//设置地图缩放级别为5
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new PermissionRequest is built and requested on every onStart, so its toasts can
        // appear each time the screen becomes visible.
        permissionRequest = new PermissionRequest(this, new PermissionRequest.PermissionCallback() {
            @Override
            public void onSuccessful() {
                Toast.makeText(BokaiwulianOverlayAMapActivity.this, getResources().getString(R.string.feedback_map_1), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(BokaiwulianOverlayAMapActivity.this, getResources().getString(R.string.feedback_map_2), Toast.LENGTH_LONG).show();
            }
        });
        amap_infowindow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.baidumap_infowindow, null);
        if (mapView==null){
            mapView = (MapView) findViewById(R.id.AMap);
        }

        // The map is fetched again here because onStart relies on aMap even when mapView had to be
        // looked up in this method.
        aMap = mapView.getMap();
        permissionRequest.request();

        // The markers are rebuilt on every start, so changes to GlobalContants.deviceJSON show up
        // after the user returns to this screen.
        initDeviceInfo();
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);

        // 设置一个自定义的infoWindow 适配器
        adapter = new AMapInfoWindow(this);
        aMap.setInfoWindowAdapter(adapter);
    }

    /**
     * Clears all markers and overlays, then adds one marker per device that has non-zero numeric
     * coordinates. Any exception, such as bad JSON, non-numeric coordinates or a null device
     * status, stops the loop, keeps the markers added so far and shows a toast.
     */
    public void initDeviceInfo() {
        aMap.clear();
        try {
            List<DeviceCreatDataInfo> deviceCreatDataInfoList = JSON.parseArray(GlobalContants.deviceJSON, DeviceCreatDataInfo.class);
            int size ;
            // If parsing yields no list, the method returns and the map stays empty.
            if (deviceCreatDataInfoList==null){
                return;
            }
            size = deviceCreatDataInfoList.size();
            BitmapDescriptor bitmapDescriptor;
            for (int i=0;i<size;i++){
                // Devices with an empty latitude or longitude string are skipped without an error.
                if (StringUtils.isEmpty(deviceCreatDataInfoList.get(i).getDeviceLatitude())||StringUtils.isEmpty(deviceCreatDataInfoList.get(i).getDeviceLongitude())){
                    continue;
                }
                // Text that is not a number throws NumberFormatException here, which is caught
                // below and also skips every later device.
                double lat = Double.parseDouble(deviceCreatDataInfoList.get(i).getDeviceLatitude());
                double lon = Double.parseDouble(deviceCreatDataInfoList.get(i).getDeviceLongitude());
                // A coordinate of exactly zero counts as no position. Negative values, south of
                // the equator or west of Greenwich, keep their marker.
                if (lat == 0 || lon == 0){
                    //过滤经纬度为0的坐标
                    continue;
                }
                LatLng latLng = new LatLng(lat,lon);
                // An alarm status of "1" wins over any online state; for example, an alarm "1"
                // device that is "online" still gets the red icon. Otherwise "online" is green,
                // and both "offline" and any other status are gray.
                if ("1".equals(deviceCreatDataInfoList.get(i).getDeviceAlarmStatus())){
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.local_red_1));
                }else if ("online".equals(deviceCreatDataInfoList.get(i).getDeviceStatus().getStatus())){
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.local_gree_1));
                }else if ("offline".equals(deviceCreatDataInfoList.get(i).getDeviceStatus().getStatus())){
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.local_gray_1));
                }else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.local_gray_1));
                }

                // The snippet carries the whole device record serialised as JSON, so each marker
                // holds its full data; zIndex 9 draws these markers above overlays with a lower
                // z-index.
                MarkerOptions markerOption = new MarkerOptions()
                        .position(latLng)
                        .snippet(JSONObject.toJSONString(deviceCreatDataInfoList.get(i)))
                        .icon(bitmapDescriptor)
                        .zIndex(9)
                        .draggable(true);
                aMap.addMarker(markerOption);
            }
        }catch (Exception e){
            // A failure is reported only as a toast; nothing is logged or rethrown.
            Toast.makeText(this, getResources().getString(R.string.feedback_map_11), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the return from the permission settings screen is handled; the toast fires whatever
        // the result code is.
        if (requestCode == REQUEST_CODE_SETTING) {
            Toast.makeText(this, getResources().getString(R.string.feedback_map_10), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Creates and configures a client with mLocationListener but does not start it. Because it
     * fills mLocationClient, a later activate finds the field non-null and skips building its own
     * client.
     */
    public void initLocation(){
        //初始化client
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationOption(getDefaultOption());
        mLocationClient.disableBackgroundLocation(true); //关闭后台定位
        // 设置定位监听

        mLocationClient.setLocationListener(mLocationListener);
    }
    //获取默认定位参数配置
    private AMapLocationClientOption getDefaultOption() {
        // Asks for a single, high-accuracy fix with a reverse-geocoded address, and allows cached
        // results.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置不优先使用gps
        mOption.setNeedAddress(true); //设置返回逆地理地址信息
        mOption.setOnceLocation(true); //设置单次定位
        mOption.setOnceLocationLatest(false); //设置不等待wifi刷新
        // setLocationProtocol is static, so the HTTP choice applies to every location client in
        // the process, not only this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        mOption.setSensorEnable(false);//设置不使用传感器
        mOption.setWifiScan(true); //设置开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置使用缓存定位
        return mOption;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location client may be null if activate never ran, hence the check; mapView is used
        // without one because onCreate always sets it.
        mapView.onDestroy();
        if (mLocationClient!=null){
            mLocationClient.onDestroy();
        }

    }

    /**
     * Forwards successful fixes to the map but, unlike the activity's own onLocationChanged, does
     * not update myLatLng; a failure only logs its error code and message.
     */
    AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (mListener!=null&&aMapLocation!=null){
                if (aMapLocation != null
                        && aMapLocation.getErrorCode() == 0) {
                    mListener.onLocationChanged(aMapLocation);// 显示系统图标

                } else {
                    String errText = "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
                    Log.i(TAG,errText);

                }
            }

        }
    };

    /**
     * An error code of 0 means success; only then is the blue dot moved and myLatLng updated.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener!=null&&aMapLocation!=null){
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统图标
                myLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            }
        }
    }

    /**
     * The map calls this when the location layer is enabled. A client is built and started only if
     * none exists, with this activity as its listener, so repeated activations reuse the running
     * client.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();//启动定位
        }
    }

    /**
     * Stops and destroys the client and nulls the field, so the next activate builds and starts a
     * fresh one.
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


    /**
     * Example: tapping a marker shows its window and resets infoWindowShown to false; the first
     * map tap only sets it to true, and the second hides the window. A marker tap and a map tap
     * can both fire for one touch, which the first-tap skip absorbs.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (curShowWindowMarker != null
                && curShowWindowMarker.isInfoWindowShown() && !infoWindowShown) {
            infoWindowShown = true;
        } else if (curShowWindowMarker != null
                && curShowWindowMarker.isInfoWindowShown() && infoWindowShown) {
            curShowWindowMarker.hideInfoWindow();
        }
    }

    /**
     * Returning false leaves the map's default marker handling, including showing the info window,
     * in place; the user's own location marker never becomes curShowWindowMarker.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!marker.getPosition().equals(myLatLng)){
            curShowWindowMarker = marker;
            infoWindowShown = false;
        }

        return false;
    }

    /**
     * Called with the device name and its coordinates as strings. The info case needs
     * curShowWindowMarker to be set, that is a marker tapped earlier. In the map case, non-numeric
     * text throws an uncaught NumberFormatException before any field changes.
     */
    public void buttonClick(View view,String name,String lat,String lon) {
        switch (view.getId()) {
            case R.id.map_device_info:
                DeviceActivity.actionStart(BokaiwulianOverlayAMapActivity.this, name);
                curShowWindowMarker.hideInfoWindow();
                break;
            case R.id.map_device_map:
                latx = Double.parseDouble(lat);
                laty = Double.parseDouble(lon);
                mAddress = name;
                dhPopupView();
                break;
            default:
                break;
        }
    }

    /**
     * 导航弹出选框
     */
    private void dhPopupView() {
        // A new popup is built on every call, and window points only to the newest one, which is
        // the only one cancel dismisses.
        View showView = getLayoutInflater().inflate(R.layout.map_navagation_sheet, null);
        baidu_btn = (Button) showView.findViewById(R.id.baidu_map);
        gaode_btn = (Button) showView.findViewById(R.id.gaode_map);
        tencent_btn = (Button) showView.findViewById(R.id.tencent_map);
        cancel_btn2 = (Button) showView.findViewById(R.id.cancel_map);
        baidu_btn.setOnClickListener(this);
        gaode_btn.setOnClickListener(this);
        tencent_btn.setOnClickListener(this);
        cancel_btn2.setOnClickListener(this);
        window = new PopupWindow();
        window.setContentView(showView);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Having a background together with focusable and outsideTouchable lets a touch outside
        // the popup dismiss it.
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88323232")));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        window.setClippingEnabled(false);

        Rect frame = new Rect();
        // frame receives the part of the window that is visible on screen; its bottom edge is used
        // to compute the popup's offset.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // This is the full decor view height. The offset lifts the bottom-anchored popup above the
        // part of the window outside the visible frame, e.g. 1920 - 1794 = 126 px.
        int screenHeight = getWindow().getDecorView().getHeight();
        //设置显示
        window.showAtLocation(showView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, screenHeight - frame.bottom);
    }
    /**
     * Each navigation button first checks that its app is installed, then opens navigation to
     * latx, laty and mAddress with 0, 0 and null as the remaining arguments; otherwise it shows a
     * toast. Only the cancel button dismisses the popup.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.baidu_map:
                //百度地图导航
                if (MapUtil.isBaiduMapInstalled()) {
                    MapUtil.openBaiDuNavi(this, 0, 0, null, latx, laty, mAddress);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.feedback_map_12), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.gaode_map:
                //高德地图导航
                if (MapUtil.isGdMapInstalled()) {
                    MapUtil.openGaoDeNavi(this, 0, 0, null, latx, laty, mAddress);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.feedback_map_13), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.tencent_map:
                //腾讯地图导航
                if (MapUtil.isTencentMapInstalled()) {
                    MapUtil.openTencentMap(this, 0, 0, null, latx, laty, mAddress);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.feedback_map_14), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.cancel_map:
                if (window != null ) {
                    window.dismiss();
                }
                break;
            default:
                break;

        }
    }
}

/*
 * Shows device positions on an AMap map and lets the user open a device page or pass a device's
 * coordinates to an installed third-party navigation app. Each time the activity starts, the
 * device list held as JSON in GlobalContants.deviceJSON is parsed into colored markers, each
 * carrying its device re-serialized as JSON in the snippet. The activity is the map's
 * LocationSource: the map calls activate and deactivate, and each good fix is forwarded to the map
 * and kept in myLatLng. buttonClick stores a chosen destination and opens a bottom popup, and
 * onClick hands that destination to the selected app.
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
import net.ralvalix.connect.adapter.AMapInfoWindow;
import net.ralvalix.connect.domain.DeviceCreatDataInfo;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.permission.PermissionRequest;
import net.ralvalix.connect.util.MapUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_new_overlay_amap)
public class NewOverlayAMapActivity extends AppCompatActivity implements AMapLocationListener, LocationSource,AMap.OnMapClickListener,AMap.OnMarkerClickListener, View.OnClickListener {
    private static final String TAG = "OverlayAMapActivity";

    private AMap aMap;
    private MapView mapView;
    private LinearLayout amap_infowindow;
    private PermissionRequest permissionRequest;
    /**
     * Together with infoWindowShown, tracks the last tapped device marker and whether one map
     * click has already been absorbed since that tap; onMarkerClick sets both and onMapClick reads
     * them.
     */
    private Marker curShowWindowMarker;
    private boolean infoWindowShown = false;
    private LatLng myLatLng;
    private AMapInfoWindow adapter;

    private PopupWindow window;
    private Button baidu_btn;
    private Button gaode_btn;
    private Button tencent_btn;
    private Button cancel_btn2;
    /**
     * latx, laty and mAddress are written by buttonClick and read by onClick as the navigation
     * destination, so buttonClick must run before a popup button is pressed.
     */
    private Double lastX =0.0;
    private Double laty =0.0;
    private Double latx =0.0;
    private String mAddress;

    /**
     * Code 100 is checked by permissionListener; code 300 is given to the settings dialog and
     * checked again in onActivityResult.
     */
    private static final int REQUEST_CODE_PERMISSION_SINGLE = 100;
    private static final int REQUEST_CODE_SETTING = 300;

    /**
     * On a grant for code 100 it shows a toast and builds the location client. On a denial it
     * shows a toast, and if any denied permission is permanently refused, it offers a dialog that
     * opens system settings under code 300.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == REQUEST_CODE_PERMISSION_SINGLE) {
                Toast.makeText(NewOverlayAMapActivity.this, getResources().getString(R.string.feedback_map_5), Toast.LENGTH_SHORT).show();
                initLocation();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == REQUEST_CODE_PERMISSION_SINGLE) {
                Toast.makeText(NewOverlayAMapActivity.this, getResources().getString(R.string.feedback_map_6), Toast.LENGTH_SHORT).show();
            }
            // Permission permanently denied: offer to open the app settings
            if (AndPermission.hasAlwaysDeniedPermission(NewOverlayAMapActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(NewOverlayAMapActivity.this, REQUEST_CODE_SETTING)
                        .setTitle(getResources().getString(R.string.feedback_map_7))
                        .setMessage(getResources().getString(R.string.feedback_map_8))
                        .setPositiveButton(getResources().getString(R.string.feedback_map_9))
                        .show();
            }
        }
    };


    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context, such as the application
     * context, which startActivity would otherwise reject.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, NewOverlayAMapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Bound to the map_close view by x.view().inject in onCreate, not by a listener set in code.
     */
    @Event(R.id.map_close)
    private void onClickClose(View view){
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_overlay_amap);
        // Injection wires the @Event handler above, so it runs after the content view exists.
        x.view().inject(this);

        mapView = findViewById(R.id.AMap);
        // MapView needs its onCreate with the saved state before getMap is used in init.
        mapView.onCreate(savedInstanceState);
        init();

    }

    /**
     * The null check configures the map style only once; onStart later reassigns aMap from the
     * same view.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setMapProperty();
        }
    }
    /**
     * 定位模式
     */
    private void setMapProperty(){
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        //连续定位、蓝点不会移动到地图中心点，定位点依照设备方向旋转，并且蓝点会跟随设备移动。
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        myLocationStyle.strokeWidth(1);
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setMapLanguage("en");
        // The source is set before my-location is enabled on the next lines, so enabling has a
        // source for the map to call activate on.
        aMap.setLocationSource(this);// 设置定位监听


        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(5));

    }

    /**
     * Runs on every start, including returns from other screens, so the permission request, the
     * markers from the current device JSON, the click listeners and the info window adapter are
     * all set up again each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //请求权限
        permissionRequest = new PermissionRequest(this,
                new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onSuccessful() {
                        Toast.makeText(NewOverlayAMapActivity.this, getResources().getString(R.string.feedback_map_1), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(NewOverlayAMapActivity.this, getResources().getString(R.string.feedback_map_2), Toast.LENGTH_LONG).show();
                    }
                });
        //自定义infowindow
        amap_infowindow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.baidumap_infowindow,null);
        // mapView is normally already set by onCreate; this lookup only covers the case where it
        // is not.
        if (mapView == null) {
            mapView = (MapView) findViewById(R.id.AMap);
        }
        aMap =  mapView.getMap();

        permissionRequest.request();

        initDeviceInfo();

        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);

        adapter = new AMapInfoWindow(this);
        aMap.setInfoWindowAdapter(adapter);

    }

    /**
     * Clears the map first so repeated onStart calls do not stack duplicate markers. A null parse
     * result returns with the map left empty. Any exception, such as malformed JSON or an
     * unparsable coordinate, ends the loop, keeps the markers already added and shows a toast.
     */
    public void initDeviceInfo(){
        aMap.clear();
        try {
            List<DeviceCreatDataInfo> deviceCreatDataInfo = JSON.parseArray(GlobalContants.deviceJSON, DeviceCreatDataInfo.class);
            if(deviceCreatDataInfo == null){ return; }
            int size = deviceCreatDataInfo.size();
            for(int i =0; i<size; i++){

                // Both coordinate strings must be non-empty; text that parseDouble cannot read
                // throws and is caught below.
                if(!StringUtils.isEmpty(deviceCreatDataInfo.get(i).getDeviceLatitude()) &&
                        !StringUtils.isEmpty(deviceCreatDataInfo.get(i).getDeviceLongitude())){

                    double latitude = Double.parseDouble(deviceCreatDataInfo.get(i).getDeviceLatitude());
                    double longitude = Double.parseDouble(deviceCreatDataInfo.get(i).getDeviceLongitude());
                    // A marker is added only when neither coordinate is zero.
                    if(latitude != 0 && longitude != 0){
                        LatLng latLng = new LatLng(latitude, longitude);
                        BitmapDescriptor bitmapDescriptor = null;
                                // Alarm status "1" takes precedence over connection state, so a
                                // device with alarm "1" and status "online" gets the red icon.
                                // Otherwise "online" is green, and "offline" or any other status
                                // is gray.
                                if("1".equals(deviceCreatDataInfo.get(i).getDeviceAlarmStatus())){
                                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.local_red_1));
                                }else if("online".equals(deviceCreatDataInfo.get(i).getDeviceStatus().getStatus())){
                                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.local_gree_1));
                                }else if("offline".equals(deviceCreatDataInfo.get(i).getDeviceStatus().getStatus())){
                                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.local_gray_1));
                                }else{
                                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.local_gray_1));
                                }
                                //在地图上添加Marker，并显示
                                MarkerOptions option =new MarkerOptions()
                                        .position(latLng)
                                        .snippet(JSONObject.toJSONString(deviceCreatDataInfo.get(i)))
                                        .icon(bitmapDescriptor)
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





    /**
     * Reacts only to a return from the settings dialog (code 300) by showing a toast; permission
     * state is not checked again here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SETTING) {
            Toast.makeText(this, getResources().getString(R.string.feedback_map_10), Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Builds a client with the one-shot options from getDefaultOption and the mLocationListener
     * callback, and stores it in mLocationClient, the field that activate and deactivate also use.
     */
    public void initLocation() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位参数
        mLocationClient.setLocationOption(getDefaultOption());
        // 后台辅助
        mLocationClient.disableBackgroundLocation(true);
        // 设置定位监听
        mLocationClient.setLocationListener(mLocationListener);

    }


    /**
     * Passes only fixes with error code 0 to the map's listener; failed fixes are logged with
     * their code and message. Nothing happens once the map has deactivated and mListener is null.
     */
    AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if(null != mListener) {
                if (null != aMapLocation) {
                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                        // 显示系统小蓝点
                        mListener.onLocationChanged(aMapLocation);
                    } else {
                        String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                        Log.i(TAG, errText);
                    }

                }
            }

        }
    };

    /**
     * Describes a single, high-accuracy fix with reverse-geocoded address, Wi-Fi scanning and
     * cached fixes allowed. setLocationProtocol is static, so it sets the protocol for every
     * client in the process, not only this option object.
     */
    private AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(false);// 可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setNeedAddress(true);//可选，设置是否返回逆地址信息。默认是true
        mOption.setOnceLocation(true);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        return mOption;
    }

    /**
     * MapView must get the activity's lifecycle calls forwarded to it; the null checks cover a
     * view that has not been found yet.
     */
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
        // Releases the map view and any location client still held in mLocationClient.
        super.onDestroy();
        mapView.onDestroy();
        if(null != mLocationClient){
            mLocationClient.onDestroy();
        }
    }

    /**
     * Non-null only between activate and deactivate; both location callbacks drop fixes while it
     * is null.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Callback of the client created in activate. A good fix moves the blue dot and is kept in
     * myLatLng so onMarkerClick can recognize the user's own position.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if(mListener != null && aMapLocation != null) {
            if(aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);
                myLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            }
        }
    }
    /**
     * The map calls this once my-location is enabled. A new continuous, high-accuracy client with
     * this activity as listener is built only when mLocationClient is null; an existing one, such
     * as from initLocation, is kept as it is.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if(mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mLocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
    }
    /**
     * Stops and destroys the client, then nulls the field so the next activate builds a fresh one.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if(mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * Default marker handling opens the info window, and the first map click afterwards only sets
     * the flag, so the second click is the one that hides it. For example: tap a marker, then
     * click the map twice, and the window closes on the second click.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (curShowWindowMarker != null && curShowWindowMarker.isInfoWindowShown() && infoWindowShown == false) {
            infoWindowShown = true;
        }else if (curShowWindowMarker != null && curShowWindowMarker.isInfoWindowShown() && infoWindowShown == true) {
            curShowWindowMarker.hideInfoWindow();
        }
    }



    /**
     * Returning false keeps the map's default marker handling, which shows the info window. A
     * marker exactly at the last recorded fix is not tracked and does not reset the flag.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if(!marker.getPosition().equals(myLatLng)){
            curShowWindowMarker = marker;
            infoWindowShown = false;
        }
        return false;
    }



    /**
     * 事件触发
     * @param view
     */
    public void buttonClick(View view,String address,String latx,String laty) {
        switch (view.getId()) {
            case R.id.map_device_info: DeviceActivity.actionStart(this,address); curShowWindowMarker.hideInfoWindow(); break;
            case R.id.map_device_map:
                this.latx = Double.parseDouble(latx);
                this.laty = Double.parseDouble(laty);
                this.mAddress = address;
                dhPopupView(); break;
        }
    }

    /**
     * 打开第三方地图
     */
    private void dhPopupView() {
        // Builds a new popup and button set on every call; this activity handles all four buttons
        // in onClick.
        View contentView = getLayoutInflater().inflate(R.layout.map_navagation_sheet, null);
        baidu_btn = (Button) contentView.findViewById(R.id.baidu_map);
        gaode_btn = (Button) contentView.findViewById(R.id.gaode_map);
        tencent_btn = (Button) contentView.findViewById(R.id.tencent_map);
        cancel_btn2 = (Button) contentView.findViewById(R.id.cancel_map);

        baidu_btn.setOnClickListener(this);
        gaode_btn.setOnClickListener(this);
        tencent_btn.setOnClickListener(this);
        cancel_btn2.setOnClickListener(this);
        window = new PopupWindow();
        window.setContentView(contentView);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it; focusable lets it take back-key and touch focus.
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88323232")));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        window.setClippingEnabled(false);

        // The y offset lifts the popup above any bottom bar: a decor height of 1920 with a visible
        // frame ending at 1794 gives an offset of 126.
        Rect outRect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        int screenHeight = this.getWindow().getDecorView().getHeight();
        window.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, screenHeight - outRect.bottom);
    }



    @Override
    public void onClick(View view) {
        // Each app button first checks through MapUtil that the app is installed, then passes 0.0,
        // 0.0 and null as start values with the stored destination; otherwise a toast is shown.
        // Only the cancel button dismisses the popup here.
        switch (view.getId()) {
            case R.id.baidu_map:
                if (MapUtil.isBaiduMapInstalled()) {
                    MapUtil.openBaiDuNavi(this, 0.0, 0.0, null, latx, laty, this.mAddress);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.feedback_map_12), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.gaode_map:
                if (MapUtil.isGdMapInstalled()) {
                    MapUtil.openGaoDeNavi(this, 0.0, 0.0, null, latx, laty, this.mAddress);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.feedback_map_13), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tencent_map:
                if (MapUtil.isTencentMapInstalled()) {
                    MapUtil.openTencentMap(this, 0.0, 0.0, null, latx, laty, this.mAddress);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.feedback_map_14), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cancel_map:
                if (window != null) {
                    window.dismiss();
                }
                break;
        }
    }
}

/*
 * Shows devices from a global JSON list as colored markers on a Google map, locates the user once,
 * and hands a chosen device's coordinates to an external navigation app. onCreate asks for the map
 * asynchronously. onMapReady wires the listeners and adds the markers, and it builds the Play
 * Services client when location permission is already held. The client's onConnected requests
 * updates, and onLocationChanged stops them after the first fix. A permission granted later is
 * handled by the callback built in onStart. A marker click records curShowWindowMarker for
 * onMapClick and infoWindowClick, and navigationClick stores the target in latx, laty and mAddress
 * for onClick to read.
 */
package net.ralvalix.connect.bokaiwulian;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import net.ralvalix.connect.R;
import net.ralvalix.connect.internationalUtils.GoogleServiceUtils;
import net.ralvalix.connect.activity.DeviceActivity;
import net.ralvalix.connect.adapter.GoogleMapInfoWindow;
import net.ralvalix.connect.domain.DeviceCreatDataInfo;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.permission.PermissionRequest;
import net.ralvalix.connect.util.MapUtil;

import org.xutils.view.annotation.Event;
import org.xutils.x;

//添加覆盖物图标到地图上

public class BokaiwulianOverlayGoogleMapActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener,
        LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {
    /**
     * Supplies info window views and also receives info window clicks and long clicks; created in
     * onMapReady.
     */
    private GoogleMapInfoWindow adapter;
    /**
     * Null until onMapReady runs, which is why the permission callback checks it before enabling
     * location.
     */
    private GoogleMap mMap;
    private static final int REQUEST_CODE_SETTING = 300;
    /**
     * Built only once location permission is known to be held; the permission callback treats null
     * as not yet built, so it never builds a second client.
     */
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    /**
     * Holds the green marker from the most recent location fix.
     */
    private Marker mCurrLocationMarker;
    private LocationRequest mLocationRequest;

    private PermissionRequest permissionRequest;
    private LinearLayout gmap_infowindow;

    private MapView mapView;
    private PopupWindow window;
    private Button baidu_btn, cancel_btn2, gaode_btn, tencent_btn;
    //当前定位的经纬度
    private LatLng myLatLng;

    /**
     * Destination label handed to the navigation apps; set by navigationClick.
     */
    private String mAddress;
    private static final String TAG = BokaiwulianOverlayGoogleMapActivity.class.getSimpleName();
    private static final int REQUEST_CODE_PERMISSION_SINGLE = 100;

    private CameraPosition cameraPosition;
    //地图初始中心的经纬度
    private Double latx = 38.54, laty = -77.02;
    /**
     * Last clicked marker other than the user's location marker; null until the first such click.
     */
    private Marker curShowWindowMarker;
    /**
     * Cleared by each marker click; onMapClick uses it to hide the info window only on the second
     * map click.
     */
    private boolean infoWindowShown = false;

    /**
     * xUtils binds this handler to the btnPiconEvent view when x.view().inject runs in onCreate.
     */
    @Event(R.id.btnPiconEvent)

    //-----关闭按钮点击事件
    private void onClickClose(View v) {
        finish();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the activity from a non-activity context.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, BokaiwulianOverlayGoogleMapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_overlay_google_map);
        //xutils3注解注入
        x.view().inject(this);

        // getMapAsync delivers the map to onMapReady later, so mMap stays null until then.
        final SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map);
        supportMapFragment.getMapAsync(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new request is built and run on every start, so returning to the activity checks the
        // permission again.
        permissionRequest = new PermissionRequest(this, new PermissionRequest.PermissionCallback() {
            @Override
            public void onSuccessful() {
                Toast.makeText(BokaiwulianOverlayGoogleMapActivity.this, BokaiwulianOverlayGoogleMapActivity.this.getResources().getString(R.string.feedback_map_1), Toast.LENGTH_LONG).show();
                // Granted after the map became ready: start location as onMapReady would.
                if (mMap != null && mGoogleApiClient == null) {
                    buildGoogleApiClient();
                    mMap.setMyLocationEnabled(true);
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(BokaiwulianOverlayGoogleMapActivity.this, BokaiwulianOverlayGoogleMapActivity.this.getResources().getString(R.string.feedback_map_2), Toast.LENGTH_LONG).show();
            }
        });
        //填充布局
        gmap_infowindow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.baidumap_infowindow, null);
        permissionRequest.request();
    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        // On M and above, location setup happens here only if ACCESS_FINE_LOCATION is already
        // granted when the map becomes ready; a later grant sets it up in onStart's callback.
        // Below M, the permission is granted at install, so setup always runs.
        mMap = googleMap;

        //Check ACCESS_FINE_LOCATION for Marshmallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                buildGoogleApiClient();

                mMap.setMyLocationEnabled(true);
            }
        } else {
            buildGoogleApiClient();
            mMap.setMyLocationEnabled(true);
        }





        mMap.setOnMapClickListener(this);
        //适配器
        adapter = new GoogleMapInfoWindow(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setInfoWindowAdapter(adapter);
        //设置InfoWindow的点击监听
        mMap.setOnInfoWindowClickListener(adapter);
        mMap.setOnInfoWindowLongClickListener(adapter);
        //通过LatLng对象建设一个新的位置对象 并且设置
        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latx, laty)));
        //设备列表添加到地图覆盖物上
        initDeviceInfo();
    }

    /**
     * connect returns at once; the outcome arrives in onConnected or onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Asks for an update every 1000 ms, and 1000 ms is also the fastest rate accepted;
        // onLocationChanged cancels the updates after the first fix.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        //平衡定位精度与耗电
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Checked again because requestLocationUpdates needs the permission when it is called;
        // without it no updates are requested and no location marker appears.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Parses GlobalContants.deviceJSON into device records and adds one marker for each device
     * with usable coordinates. Any exception, such as a coordinate that is not a number or a
     * missing status object, ends the loop and shows a single toast. Markers added before the
     * failure stay on the map.
     */
    public void initDeviceInfo() {
        try {
            //JSON转换为JAVA对象 通过DeviceCreatDataInfo解析
            List<DeviceCreatDataInfo> deviceCreatDataInfos = JSON.parseArray(GlobalContants.deviceJSON, DeviceCreatDataInfo.class);
            // A null parse result leaves the map without device markers.
            if (deviceCreatDataInfos == null) {
                return;
            }
            //循环设备列表
            for (int i = 0,size = deviceCreatDataInfos.size(); i < size; i++) {
                //有一个为空就跳过
                if(StringUtils.isEmpty(deviceCreatDataInfos.get(i).getDeviceLatitude()) || StringUtils.isEmpty(deviceCreatDataInfos.get(i).getDeviceLongitude())){
                    continue;
                }
                Float deviceLatitude = Float.parseFloat(deviceCreatDataInfos.get(i).getDeviceLatitude());
                Float deviceLongitude = Float.parseFloat(deviceCreatDataInfos.get(i).getDeviceLongitude());

                // A device at exactly 0 latitude or 0 longitude is treated as unplaced; for
                // example, latitude "0" with longitude "23.5" is skipped.
                if (deviceLongitude == null || deviceLatitude == null || deviceLongitude == 0.0f || deviceLatitude == 0.0F) {
                    continue;
                }



                //直接传纬度和经度
                LatLng latLng = new LatLng(deviceLatitude, deviceLongitude);
                BitmapDescriptor bitmapDescriptor;
                // An alarm outranks the connection state: a device with alarm status "1" is red
                // even when online. Online is green, and offline or any other status is gray.
                if("1".equals(deviceCreatDataInfos.get(i).getDeviceAlarmStatus())){
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.local_red_1));
                }else if("online".equals(deviceCreatDataInfos.get(i).getDeviceStatus().getStatus())){
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.local_gree_1));
                }else if("offline".equals(deviceCreatDataInfos.get(i).getDeviceStatus().getStatus())){
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.local_gray_1));
                }else{
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.local_gray_1));
                }

               //覆盖物参数 设置经纬度   将设备信息封装为JSON字符串    bitmapDescriptor覆盖物图片
                MarkerOptions option = new MarkerOptions()
                        .position(latLng)
                        .snippet(JSONObject.toJSONString(deviceCreatDataInfos.get(i)))
                        .icon(bitmapDescriptor)
                        .zIndex(9.0f)
                        .draggable(true);

                // The snippet carries the whole device as JSON, so the info window adapter can
                // read the device from the marker. A zIndex of 9 draws device markers above
                // markers that keep the default zIndex of 0.
                mMap.addMarker(option);
            }

        } catch (Exception e) {
            Toast.makeText(BokaiwulianOverlayGoogleMapActivity.this, BokaiwulianOverlayGoogleMapActivity.this.getResources().getString(R.string.feedback_map_11), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each call adds a new green marker, and only the latest is kept in mCurrLocationMarker.
        // moveCamera centers the map at once, and animateCamera then zooms to level 11.
        mLastLocation = location;
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        mCurrLocationMarker = mMap.addMarker(markerOptions);
        //it can move the camera to center your location
        //以指定的经纬度设置摄影机的中心
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        //google地图的缩放级别
        mMap.animateCamera(CameraUpdateFactory.zoomTo(11));

        // Stored so onMarkerClick can recognise the location marker by its position.
        myLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        // Removing the updates here turns the 1000 ms request into a one-shot locate.
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mGoogleApiClient is still null here when location was never started.
        GoogleServiceUtils.disconnect(mGoogleApiClient, this);
    }



    @Override
    public void onMapClick(LatLng latLng) {
        // Closing takes two steps. After a marker click, the first map click while its window
        // shows only sets infoWindowShown, and the next such click hides the window. Clicks while
        // no window shows change nothing.
        if(curShowWindowMarker != null && curShowWindowMarker.isInfoWindowShown() && !infoWindowShown) {
            infoWindowShown = true;
        } else if(curShowWindowMarker != null && curShowWindowMarker.isInfoWindowShown() && infoWindowShown) {
            curShowWindowMarker.hideInfoWindow();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A click on the location marker, matched by exact position, leaves the tracked marker as
        // it was. Returning false keeps the map's default handling, which shows the info window
        // and moves the camera to the marker.
        if(! marker.getPosition().equals(myLatLng)){
            curShowWindowMarker = marker;
            infoWindowShown= false;
        }
        return false;
    }

    /**
     * Needs curShowWindowMarker to have been set by an earlier onMarkerClick; opens DeviceActivity
     * with name, then hides that marker's window.
     */
    public void infoWindowClick(String name) {
        DeviceActivity.actionStart(this,name);
        curShowWindowMarker.hideInfoWindow();
    }

    /**
     * Opens the navigation sheet for the device whose info window was long-clicked.
     */
    public void navigationClick(String address, String latx, String laty) {
        // Both strings must parse as decimals, or NumberFormatException propagates. The parsed
        // values overwrite the fields that held the initial map center.
        this.latx = Double.parseDouble(latx);
        this.laty = Double.parseDouble(laty);
        this.mAddress = address;
        // The activity is passed as the listener, so taps on the sheet's buttons arrive in
        // onClick. The returned window is kept so the cancel button can dismiss it.
        window = MapUtil.showNavigationSheet(this, this);
    }

    @Override
    public void onClick(View view) {
        // Each navigation app receives latx, laty and mAddress, which navigationClick sets to the
        // device.
        switch (view.getId()) {
            case R.id.baidu_map:
                // Each app receives the device target together with the fixed 0, 0 and null
                // arguments; when the app is missing, only a toast is shown.
                if (MapUtil.isBaiduMapInstalled()) {
                    MapUtil.openBaiDuNavi(this, 0, 0, null, latx, laty, mAddress);
                } else {
                    Toast.makeText(BokaiwulianOverlayGoogleMapActivity.this, BokaiwulianOverlayGoogleMapActivity.this.getResources().getString(R.string.feedback_map_12), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.gaode_map:
                if (MapUtil.isGdMapInstalled()) {
                    MapUtil.openGaoDeNavi(this, 0, 0, null, latx, laty, mAddress);
                } else {
                    Toast.makeText(BokaiwulianOverlayGoogleMapActivity.this, BokaiwulianOverlayGoogleMapActivity.this.getResources().getString(R.string.feedback_map_13), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tencent_map:
                if (MapUtil.isTencentMapInstalled()) {
                    MapUtil.openTencentMap(this, 0, 0, null, latx, laty, mAddress);
                } else {
                    Toast.makeText(BokaiwulianOverlayGoogleMapActivity.this, BokaiwulianOverlayGoogleMapActivity.this.getResources().getString(R.string.feedback_map_14), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cancel_map:
                // window is still null if no sheet has been opened.
                if (window != null) {
                    window.dismiss();
                }
                break;
        }
    }
}

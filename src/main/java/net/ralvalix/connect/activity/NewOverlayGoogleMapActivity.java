/*
 * Shows the devices listed in GlobalContants.deviceJSON as coloured markers on a Google map, and
 * lets the user start navigation to one of them in another map app. onCreate requests the map
 * asynchronously. onMapReady stores it, draws the markers and wires the marker, map-click and
 * info-window listeners; if fine location is granted, it also builds a GoogleApiClient, and
 * onConnected then asks the fused provider for updates. onLocationChanged puts a green marker at
 * the first fix, centres the camera and stops the updates. navigationClick stores a target and
 * opens a sheet whose buttons are handled in onClick.
 */
package net.ralvalix.connect.activity;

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
import net.ralvalix.connect.adapter.GoogleMapInfoWindow;
import net.ralvalix.connect.bokaiwulian.BokaiwulianOverlayGoogleMapActivity;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.permission.PermissionRequest;
import net.ralvalix.connect.thingWorxClass.QueryDeviceInfo;
import net.ralvalix.connect.util.MapUtil;

import org.xutils.view.annotation.Event;
import org.xutils.x;

public class NewOverlayGoogleMapActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {
    private static final String TAG = BokaiwulianOverlayGoogleMapActivity.class.getSimpleName();
    /**
     * Null until onMapReady runs; onStart checks it before redrawing the device markers.
     */
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private Location mLastLocation;
    private Marker mCurrLocationMarker;
    private LinearLayout   gmap_infowindow;
    private LatLng myLatLng;
    /**
     * The device marker last tapped, kept so its info window can be hidden later; set only by
     * onMarkerClick.
     */
    private Marker curShowWindowMarker;
    /**
     * Lets onMapClick tell the first map tap after a marker tap from the second; reset to false on
     * every device-marker tap.
     */
    private boolean infoWindowShown = false;

    private static final int REQUEST_CODE_PERMISSION_SINGLE = 100;
    private static final int REQUEST_CODE_SETTING = 300;
    private Button tencent_btn;
    private Button gaode_btn;
    private Button baidu_btn;
    private Button cancel_btn2;

    private MapView mapView;

    /**
     * Destination coordinates set by navigationClick and read by onClick when a map-app button is
     * pressed; 0.0 until a navigation target is chosen.
     */
    private Double latx = 0.0;
    private Double laty = 0.0;
    private String mAddress;
    private CameraPosition cameraPosition;
    private PermissionRequest permissionRequest;
    private GoogleMapInfoWindow adapter;
    /**
     * The navigation sheet returned by MapUtil.showNavigationSheet; the cancel button dismisses
     * it.
     */
    private PopupWindow window;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, NewOverlayGoogleMapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Bound through xUtils injection, which works only because onCreate calls
     * x.view().inject(this) after setContentView.
     */
    @Event(R.id.activity_map_back)
    private void onClickClose(View view) {
        finish();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_overlay_google_map);
        // Injection must follow setContentView so the annotated views exist when the handlers are
        // bound.
        x.view().inject(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.google_map);
        // onMapReady runs later, so mMap stays null for the rest of onCreate and during the first
        // onStart.
        mapFragment.getMapAsync(this);
    }

    /**
     * Runs on every start, so the permission request and the device lookup repeat each time the
     * activity comes back to the foreground. Before the map is ready, onMapReady draws the devices.
     */
    @Override
    protected void onStart() {
        super.onStart();
        permissionRequest = new PermissionRequest(this,
                new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onSuccessful() {
                        Toast.makeText(NewOverlayGoogleMapActivity.this,
                                getResources().getString(R.string.feedback_map_1), Toast.LENGTH_LONG).show();
                        // Granted after the map became ready: start location as onMapReady would.
                        if (mMap != null && mGoogleApiClient == null) {
                            buildGoogleApiClient();
                            mMap.setMyLocationEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(NewOverlayGoogleMapActivity.this,
                                getResources().getString(R.string.feedback_map_2), Toast.LENGTH_LONG).show();
                    }
                });
        gmap_infowindow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.baidumap_infowindow, null);
        permissionRequest.request();
        // On later starts the map already exists, so the markers are rebuilt from the current
        // deviceJSON.
        if (mMap != null) {
            initDeviceInfo();
        }
    }



    /**
     * Device markers are added here, once the map exists. The location layer is enabled here only
     * when fine location is already granted; a later grant enables it in onStart's callback. Below
     * Android M, permissions are granted at install, so no runtime check is needed.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        initDeviceInfo();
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
        // The same GoogleMapInfoWindow instance draws the info windows and also receives their
        // click and long-click events.
        mMap.setOnMapClickListener(this);
        adapter = new GoogleMapInfoWindow(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setInfoWindowAdapter(adapter);
        mMap.setOnInfoWindowClickListener(adapter);
        mMap.setOnInfoWindowLongClickListener(adapter);
    }




    /**
     * connect() returns at once; the location request is made in onConnected once the connection
     * is up.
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
        mLocationRequest = new LocationRequest();
        // Asks for a fix every second; after the first fix, onLocationChanged removes the updates.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // The permission is checked again here because requestLocationUpdates needs fine location
        // at call time.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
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
     * Clears the map, the own-position marker included, then adds one marker for each device in
     * GlobalContants.deviceJSON that has a non-empty location. A null parse result adds nothing.
     * Any exception, such as a non-numeric coordinate, stops the loop and shows a toast, so markers
     * added before the failing entry stay on the map.
     */
    public void initDeviceInfo() {
        mMap.clear();
        try {
            List<QueryDeviceInfo> list = JSON.parseArray(GlobalContants.deviceJSON, QueryDeviceInfo.class);
            LatLng latLng;
            if (list == null) {
                return;
            }
            BitmapDescriptor bitmap;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (!StringUtils.isEmpty(list.get(i).getLocation())) {
                    net.ralvalix.connect.thingWorxClass.Location location = JSON.parseObject(list.get(i).getLocation(),
                            net.ralvalix.connect.thingWorxClass.Location.class);
                    // Each coordinate string is parsed as a float, then widened to double; a
                    // string that is not a number throws and ends the loop in the catch below.
                    double latitude = Float.parseFloat(location.getLatitude());
                    double longitude = Float.parseFloat(location.getLongitude());

                    // A device with a latitude or longitude of exactly 0 gets no marker.
                    if (latitude != 0 && longitude != 0) {
                        latLng = new LatLng(latitude, longitude);
                        // The alert state wins: an alerted device is red even when connected; a
                        // connected one is green; "false", null or any other value gives gray.
                        if ("true".equals(list.get(i).getIsAlerted())) {
                            bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.local_red_1));
                        } else if ("true".equals(list.get(i).getIsConnected())) {
                            bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.local_gree_1));
                        } else if ("false".equals(list.get(i).getIsConnected())) {
                            bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.local_gray_1));
                        } else {
                            bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.local_gray_1));
                        }


                        final MarkerOptions markerOptions = new MarkerOptions()
                                .position(latLng)
                                .snippet(JSONObject.toJSONString(list.get(i)))
                                .icon(bitmap)
                                .zIndex(9)
                                .draggable(true);
                        mMap.addMarker(markerOptions);
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.feedback_map_11), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix arrives here, because updates are removed at the end of this method.
        mLastLocation = location;

        //place marker at current position
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        mCurrLocationMarker = mMap.addMarker(markerOptions);

        //move map camera
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        // zoomTo(11) is animated after the instant move, so the camera centres first and then
        // zooms.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(11));
        myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Removing the updates after the first fix makes this a one-shot locate.
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GoogleServiceUtils.disconnect(mGoogleApiClient, this);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The first map tap after a marker tap, while its window is open, only sets the flag; the
        // next map tap hides the window.
        if (curShowWindowMarker != null && curShowWindowMarker.isInfoWindowShown() && !infoWindowShown) {
            infoWindowShown = true;
        } else if (curShowWindowMarker != null && curShowWindowMarker.isInfoWindowShown() && infoWindowShown) {
            curShowWindowMarker.hideInfoWindow();
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Taps on the own-position marker are ignored; before the first fix myLatLng is null, so
        // every tapped marker is tracked.
        if (!marker.getPosition().equals(myLatLng)) {
            curShowWindowMarker = marker;
            infoWindowShown = false;
        }
        // Returning false keeps the map's default handling: the camera moves to the marker and its
        // info window opens.
        return false;
    }


    public void infoWindowClick(String name) {
        // Expects curShowWindowMarker to be set by an earlier marker tap, because its window is
        // hidden after DeviceActivity is launched.
        DeviceActivity.actionStart(this, name);
        curShowWindowMarker.hideInfoWindow();
    }

    /**
     * Opens the navigation sheet for the device whose info window was long-clicked.
     */
    public void navigationClick(String address, String latx, String laty) {
        // The strings must parse as doubles; a NumberFormatException here means no sheet is
        // opened.
        this.latx = Double.parseDouble(latx);
        this.laty = Double.parseDouble(laty);
        this.mAddress = address;
        window = MapUtil.showNavigationSheet(this, this);
    }

    @Override
    public void onClick(View view) {
        // Each map-app button opens that app with the stored destination and address if it is
        // installed; otherwise it shows a toast.
        switch (view.getId()) {
            case R.id.baidu_map:
                if (MapUtil.isBaiduMapInstalled()) {
                    // The same 0, 0, null leading arguments go to every map-app launcher; only the
                    // destination and address come from navigationClick.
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
                if (window != null) {
                    window.dismiss();
                }
                break;
        }
    }
}

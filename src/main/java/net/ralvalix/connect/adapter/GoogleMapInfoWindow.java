/*
 * Renders a Google Maps info window in two steps: initData copies the marker's snippet JSON into
 * shared fields, then initView builds a fresh view from those fields alone. Both click callbacks
 * read the same fields rather than their marker argument, so they act on the device rendered last.
 * The constructor used fixes generation, which chooses both the activity to call and the JSON
 * class to parse.
 */
package net.ralvalix.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import net.ralvalix.connect.R;
import net.ralvalix.connect.activity.NewOverlayGoogleMapActivity;
import net.ralvalix.connect.base.MyApplication;
import net.ralvalix.connect.bokaiwulian.BokaiwulianOverlayGoogleMapActivity;
import net.ralvalix.connect.domain.DeviceCreatDataInfo;
import net.ralvalix.connect.thingWorxClass.QueryDeviceInfo;

/**
 * Info window adapter for Google Maps markers whose snippet holds one device as JSON. Clicks are
 * taken on the whole window and passed on by device name; a long click opens the navigation sheet.
 */
public class GoogleMapInfoWindow implements GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnInfoWindowLongClickListener{

    /**
     * The application context is used only to inflate the layout and resolve strings.
     */
    private Context mContext= MyApplication.getIntance().getBaseContext();
    private BokaiwulianOverlayGoogleMapActivity activity;
    private NewOverlayGoogleMapActivity activity_first;

    private LatLng latLng;//维度实体
    private String snippet;
    private View deviceInfoTV;
    private TextView entnameTV;
    private TextView checkdeptTV;
    private TextView checkuserTV;
    private TextView checktimeTV;
    private String name;
    private String lat;
    private String lng;
    private String type;
    private String model;
    private String status;
    private String alarmStatus;
    /**
     * Set by the constructor for this instance. Mode 1 parses QueryDeviceInfo and mode 2 parses
     * DeviceCreatDataInfo.
     */
    private int generation=2;

    public GoogleMapInfoWindow(BokaiwulianOverlayGoogleMapActivity activity){
        this.activity=activity;
        // Generation 2 means activity is set and activity_first is null; generation 1 is the
        // reverse.
        generation=2;
    }
    public GoogleMapInfoWindow(NewOverlayGoogleMapActivity activity_first){
        this.activity_first=activity_first;
        generation=1;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A marker with no snippet gets null from both adapter methods, so no custom window is
        // built for it.
        if (StringUtils.isEmpty(marker.getSnippet())){
            return null;
        }
        // initData must run first, because initView reads nothing but the fields it fills.
        initData(marker);

        return initView();
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    private void initData(Marker marker){
        latLng=marker.getPosition();
        snippet=marker.getSnippet();
        switch (generation){
            // Mode 1 takes coordinates from the marker position, so a latitude of 31.5 becomes the
            // string "31.5".
            case 1:
                QueryDeviceInfo info_first= JSON.parseObject(snippet,QueryDeviceInfo.class);
                name=info_first.getName();
                type=info_first.getAssetType();
                model=info_first.getModelNumber();
                // QueryDeviceInfo holds "true"/"false"; the window compares the DeviceCreatDataInfo
                // values ("online"/"offline", alarm "1").
                status="true".equals(info_first.getIsConnected())?"online":"offline";
                // The alert flag is mapped the same way: "true" becomes "1", and any other value,
                // including null, becomes "0".
                alarmStatus="true".equals(info_first.getIsAlerted())?"1":"0";
                lat=""+latLng.latitude;
                lng=""+latLng.longitude;
                break;
            // Mode 2 uses the latitude and longitude strings stored in the JSON and the status
            // already in "online"/"offline" form.
            case 2:
                DeviceCreatDataInfo info= JSON.parseObject(snippet, DeviceCreatDataInfo.class);
                name=info.getDeviceName();
                lat=info.getDeviceLatitude();
                lng=info.getDeviceLongitude();
                type=info.getDeviceType();
                model=info.getDeviceModelNumber();
                status=info.getDeviceStatus().getStatus();
                alarmStatus=info.getDeviceAlarmStatus();
                break;
        }
    }

    private View initView(){
        // deviceInfoTV is looked up but gets no listener; the map draws the window as an image, so
        // taps arrive through onInfoWindowClick instead.
        View view = LayoutInflater.from(mContext).inflate(R.layout.googlemap_infowindow, null);
        deviceInfoTV=view.findViewById(R.id.map_device_info);
        entnameTV=(TextView) view.findViewById(R.id.tv_entname);
        checkdeptTV=(TextView) view.findViewById(R.id.tv_checkdept);
        checkuserTV=(TextView) view.findViewById(R.id.tv_checkuser);
        checktimeTV=(TextView) view.findViewById(R.id.tv_checktime);
        entnameTV.setText(mContext.getResources().getString(R.string.layout_device_name)+"  "+name);
        // After the mode 1 mapping, status is always "online" or "offline", so the inactive branch
        // is reached only from mode 2 data.
        if ("online".equals(status)){
            checkdeptTV.setText(mContext.getResources().getString(R.string.layout_device_status)+"  "+mContext.getResources().getString(R.string.show_online));
        }else if ("offline".equals(status)){
            checkdeptTV.setText(mContext.getResources().getString(R.string.layout_device_status)+"  "+mContext.getResources().getString(R.string.show_offline));
        }else {
            checkdeptTV.setText(mContext.getResources().getString(R.string.layout_device_status)+"  "+mContext.getResources().getString(R.string.show_inactive));
        }

        // An empty model leaves just the label, with no separator.
        if (StringUtils.isEmpty(model)){
            checkuserTV.setText(mContext.getResources().getString(R.string.layout_device_model_number));
        }else {
            checkuserTV.setText(mContext.getResources().getString(R.string.layout_device_model_number)+"  "+model);
        }
        // Only "1" shows the alarm text, so in mode 1 only an isAlerted value of exactly "true"
        // triggers it.
        if ("1".equals(alarmStatus)){
            checktimeTV.setText(mContext.getResources().getString(R.string.layout_device_alert_status)+"  "+mContext.getResources().getString(R.string.show_alarm));
        }else {
            checktimeTV.setText(mContext.getResources().getString(R.string.layout_device_alert_status)+"  "+mContext.getResources().getString(R.string.show_online));
        }

        return view;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The name passed on comes from the most recent initData, not from the marker argument.
        switch (generation){
            case 1:
                activity_first.infoWindowClick(name);
                break;
            case 2:
                activity.infoWindowClick(name);
                break;
        }
    }

    @Override
    public void onInfoWindowLongClick(Marker marker) {
        // lat and lng are strings from either the marker position (mode 1) or the JSON (mode 2).
        switch (generation){
            case 1:
                activity_first.navigationClick(name,lat,lng);
                break;
            case 2:
                activity.navigationClick(name,lat,lng);
                break;
        }
    }
}

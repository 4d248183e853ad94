/*
 * Builds an AMap info window for a device marker whose snippet holds one device as JSON, and
 * passes taps on its two buttons back to the activity that created it. getInfoWindow skips markers
 * with an empty snippet. For the rest, initData parses the snippet into the shared fields (name,
 * coordinates, status, model, alarm) and inflates a fresh view from them. onClick reads those same
 * fields later, so a button tap reports the device rendered most recently. The constructor that
 * was used fixes generation, and so fixes which of the two activity references is set.
 */
package net.ralvalix.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.StringUtils;

import net.ralvalix.connect.R;
import net.ralvalix.connect.activity.NewOverlayAMapActivity;
import net.ralvalix.connect.base.MyApplication;
import net.ralvalix.connect.bokaiwulian.BokaiwulianOverlayAMapActivity;
import net.ralvalix.connect.domain.DeviceCreatDataInfo;

public class AMapInfoWindow implements AMap.InfoWindowAdapter, View.OnClickListener{

    /**
     * The application's base context, not an activity; it is used only to inflate the layout and
     * read string resources.
     */
    private Context mContext=MyApplication.getIntance().getBaseContext();
    private BokaiwulianOverlayAMapActivity activity;
    private NewOverlayAMapActivity activity_first;

    private LatLng latLng;//维度实体
    private String snippet;
    private View deviceInfoTV;
    private View navigationTV;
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
     * Set by the constructor for this instance. Both modes parse DeviceCreatDataInfo; they differ
     * in the owning activity and where the coordinates come from.
     */
    private int generation=2;

    public AMapInfoWindow(BokaiwulianOverlayAMapActivity activity){
        this.activity=activity;
        // Generation 2 goes with the activity field and leaves activity_first null, so onClick
        // must branch on the same value.
        generation=2;
    }
    public AMapInfoWindow(NewOverlayAMapActivity activity_first){
        this.activity_first=activity_first;
        // Generation 1 goes with activity_first and leaves activity null.
        generation=1;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null here hands the marker to getInfoContents, which also returns null, so
        // markers without a snippet get no custom window.
        if (StringUtils.isEmpty(marker.getSnippet())){
            return null;
        }
        return initData(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Every call overwrites the shared fields, so they always describe the last marker shown; if
     * generation were neither 1 nor 2, the values from the previous call would remain.
     */
    private View initData(Marker marker){
        latLng=marker.getPosition();
        snippet=marker.getSnippet();
        switch (generation){
            // Mode 1 takes its coordinates from the marker position and turns each double into a
            // string by concatenation, for example 31.23 becomes "31.23".
            case 1:
                DeviceCreatDataInfo info_first= JSON.parseObject(snippet,DeviceCreatDataInfo.class);
                name=info_first.getDeviceName();
                type=info_first.getDeviceType();
                model=info_first.getDeviceModelNumber();
                status=info_first.getDeviceStatus().getStatus();
                alarmStatus=info_first.getDeviceAlarmStatus();
                lat=""+latLng.latitude;
                lng=""+latLng.longitude;
                break;
            // Mode 2 ignores the marker position and uses the latitude and longitude strings
            // stored in the JSON.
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

        // The view is inflated with a null parent, so a new, detached view is built on every call
        // and none is reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.baidumap_infowindow, null);
        deviceInfoTV=view.findViewById(R.id.map_device_info);
        navigationTV= view.findViewById(R.id.map_device_map);
        entnameTV=(TextView) view.findViewById(R.id.tv_entname);
        checkdeptTV=(TextView) view.findViewById(R.id.tv_checkdept);
        checkuserTV=(TextView) view.findViewById(R.id.tv_checkuser);
        checktimeTV=(TextView) view.findViewById(R.id.tv_checktime);
        entnameTV.setText(mContext.getResources().getString(R.string.layout_device_name)+"  "+name);
        // Only the exact strings "online" and "offline" get their own labels; any other value,
        // including null, shows the inactive label.
        if ("online".equals(status)){
            checkdeptTV.setText(mContext.getResources().getString(R.string.layout_device_status)+"  "+mContext.getResources().getString(R.string.show_online));
        }else if ("offline".equals(status)){
            checkdeptTV.setText(mContext.getResources().getString(R.string.layout_device_status)+"  "+mContext.getResources().getString(R.string.show_offline));
        }else {
            checkdeptTV.setText(mContext.getResources().getString(R.string.layout_device_status)+"  "+mContext.getResources().getString(R.string.show_inactive));
        }

        // An empty or null model shows the label alone, without the two-space separator.
        if (StringUtils.isEmpty(model)){
            checkuserTV.setText(mContext.getResources().getString(R.string.layout_device_model_number));
        }else {
            checkuserTV.setText(mContext.getResources().getString(R.string.layout_device_model_number)+"  "+model);
        }
        // Only an alarm status of exactly "1" shows the alarm text; every other value, including
        // null, falls back to the online string.
        if ("1".equals(alarmStatus)){
            checktimeTV.setText(mContext.getResources().getString(R.string.layout_device_alert_status)+"  "+mContext.getResources().getString(R.string.show_alarm));
        }else {
            checktimeTV.setText(mContext.getResources().getString(R.string.layout_device_alert_status)+"  "+mContext.getResources().getString(R.string.show_online));
        }

        // Both buttons share this listener, and onClick passes the clicked view on so the activity
        // can tell them apart.
        deviceInfoTV.setOnClickListener(this);
        navigationTV.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The name and coordinates come from the last initData call, not from the button's own
        // marker.
        switch (generation){
            case 1:
                activity_first.buttonClick(v,name,lat,lng);
                break;
            case 2:
                activity.buttonClick(v,name,lat,lng);
                break;
        }
    }

}

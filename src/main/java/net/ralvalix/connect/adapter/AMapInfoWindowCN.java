/*
 * Renders the AMap info window for device markers in the overlay screens that use
 * BokaiwulianOverlayActivity or NewOverlayActovity. Each marker snippet is JSON for one device.
 * initData copies the parsed device into shared fields and builds a new view with two tappable
 * buttons. onClick then forwards the clicked view, name and coordinates to whichever activity the
 * constructor stored. Because the fields are shared, a tap always uses the device from the latest
 * getInfoWindow call.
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
import net.ralvalix.connect.activity.NewOverlayActovity;
import net.ralvalix.connect.base.MyApplication;
import net.ralvalix.connect.bokaiwulian.BokaiwulianOverlayActivity;
import net.ralvalix.connect.domain.DeviceCreatDataInfo;

public class AMapInfoWindowCN implements AMap.InfoWindowAdapter, View.OnClickListener{

    /**
     * The application context serves only for layout inflation and string lookups, never as the
     * click target.
     */
    private Context mContext=MyApplication.getIntance().getBaseContext();
    private BokaiwulianOverlayActivity activity;
    private NewOverlayActovity activity_first;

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

    public AMapInfoWindowCN(BokaiwulianOverlayActivity activity){
        this.activity=activity;
        // The constructor sets generation together with one activity field; the other stays null,
        // and onClick uses generation to avoid it.
        generation=2;
    }
    public AMapInfoWindowCN(NewOverlayActovity activity_first){
        this.activity_first=activity_first;
        generation=1;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // With an empty snippet, both adapter methods return null and no custom window is built.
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
     * Parses the snippet with fastjson into DeviceCreatDataInfo in both modes; the modes differ
     * only in where lat and lng come from.
     */
    private View initData(Marker marker){
        latLng=marker.getPosition();
        snippet=marker.getSnippet();
        switch (generation){
            // Coordinates come from the marker, for example a position of 39.9 by 116.4 gives lat
            // "39.9" and lng "116.4".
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
            // Coordinates are copied as stored strings from the JSON, so they may differ from
            // where the marker is drawn.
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

        // A detached view is inflated on every call and its button fields are reassigned each
        // time.
        View view = LayoutInflater.from(mContext).inflate(R.layout.baidumap_infowindow, null);
        deviceInfoTV=view.findViewById(R.id.map_device_info);
        navigationTV= view.findViewById(R.id.map_device_map);
        entnameTV=(TextView) view.findViewById(R.id.tv_entname);
        checkdeptTV=(TextView) view.findViewById(R.id.tv_checkdept);
        checkuserTV=(TextView) view.findViewById(R.id.tv_checkuser);
        checktimeTV=(TextView) view.findViewById(R.id.tv_checktime);
        entnameTV.setText(mContext.getResources().getString(R.string.layout_device_name)+"  "+name);
        // Status mapping: "online" and "offline" each have a label, and anything else reads as
        // inactive.
        if ("online".equals(status)){
            checkdeptTV.setText(mContext.getResources().getString(R.string.layout_device_status)+"  "+mContext.getResources().getString(R.string.show_online));
        }else if ("offline".equals(status)){
            checkdeptTV.setText(mContext.getResources().getString(R.string.layout_device_status)+"  "+mContext.getResources().getString(R.string.show_offline));
        }else {
            checkdeptTV.setText(mContext.getResources().getString(R.string.layout_device_status)+"  "+mContext.getResources().getString(R.string.show_inactive));
        }

        // With no model, only the label is shown.
        if (StringUtils.isEmpty(model)){
            checkuserTV.setText(mContext.getResources().getString(R.string.layout_device_model_number));
        }else {
            checkuserTV.setText(mContext.getResources().getString(R.string.layout_device_model_number)+"  "+model);
        }
        // The alarm text appears only for "1"; any other value shows the online string.
        if ("1".equals(alarmStatus)){
            checktimeTV.setText(mContext.getResources().getString(R.string.layout_device_alert_status)+"  "+mContext.getResources().getString(R.string.show_alarm));
        }else {
            checktimeTV.setText(mContext.getResources().getString(R.string.layout_device_alert_status)+"  "+mContext.getResources().getString(R.string.show_online));
        }

        // One listener serves both buttons; the activity decides the action from the view it
        // receives.
        deviceInfoTV.setOnClickListener(this);
        navigationTV.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the value fixed at construction, using the most recently parsed name and
        // coordinates.
        switch (generation){
            case 1:
                activity_first.buttonClick(v,name,lat,lng);
                break;
            case 2:
                activity.buttonClick(v,name,lat,lng);
        }
    }

}

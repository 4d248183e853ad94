/*
 * Feeds a list with one row per QueryDeviceInfo, showing a connection icon, the device name and
 * the raw connection flag. getCount treats a null list as empty. getView inflates a fresh row for
 * each position and ignores convertView.
 */
package net.ralvalix.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.ralvalix.connect.R;
import net.ralvalix.connect.thingWorxClass.QueryDeviceInfo;

public class DeviceAdapter extends BaseAdapter {

    private List<QueryDeviceInfo> deviceList;
    private LayoutInflater inflater;

    /**
     * Leaves both fields null; getCount then reports zero, so a list bound to it asks for no rows.
     */
    public DeviceAdapter(){}

    public DeviceAdapter(List<QueryDeviceInfo> deviceList, Context context){
        this.deviceList=deviceList;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return deviceList==null ? 0:deviceList.size();
    }

    @Override
    public QueryDeviceInfo getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the device.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = inflater.inflate(R.layout.list_item, null);
        QueryDeviceInfo device = getItem(position);
        ImageView imageView = (ImageView) item.findViewById(R.id.decie_image_photo);
        TextView tv_deviceName = (TextView) item.findViewById(R.id.device_name);
        TextView tv_connectStatus = (TextView) item.findViewById(R.id.device_age);

        // Only the exact string "true" selects the connected icon; "false", null or anything else
        // shows the disconnected one, while the text below prints the raw value unchanged.
        if ("true".equals(device.getIsConnected())){
            imageView.setImageResource(R.mipmap.connect2);
        }else {
            imageView.setImageResource(R.mipmap.disconnect2);
        }
        tv_deviceName.setText("设备名称："+device.getName());
        tv_connectStatus.setText("连接状态："+device.getIsConnected());
        return item;
    }
}

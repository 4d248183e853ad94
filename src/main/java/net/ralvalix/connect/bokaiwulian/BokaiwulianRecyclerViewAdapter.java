/*
 * Binds a list of device records to RecyclerView rows that show alarm or connection state,
 * description, name, serial, model and type, and forwards taps and long presses to an optional
 * listener. onCreateViewHolder inflates a row into the shared view field before it constructs the
 * holder, and the holder's constructor finds its child views through that same field, so the two
 * steps must stay in that order. onBindViewHolder fills each row and installs new click handlers
 * that report the row's position at the moment of the click.
 */
package net.ralvalix.connect.bokaiwulian;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.ralvalix.connect.R;
import net.ralvalix.connect.domain.DeviceCreatDataInfo;

public class BokaiwulianRecyclerViewAdapter extends RecyclerView.Adapter<BokaiwulianRecyclerViewAdapter.DeviceViewHolder> {
    /**
     * Kept by reference from the constructor; getItemCount and onBindViewHolder read it directly.
     */
    List<DeviceCreatDataInfo> contents;

    /**
     * Set to the newly inflated row just before each DeviceViewHolder is built, because the
     * holder's constructor reads it.
     */
    private View view;

    static final int TYPE_HEADER = 0;
    static final int TYPE_CELL = 1;

    private Context context;

    /**
     * Null until setOnItemClickListener is called; until then, clicks and long presses do nothing.
     */
    private BokaiwulianRecyclerViewAdapter.OnItemClickListener onItemClickListener;

    public BokaiwulianRecyclerViewAdapter(Context context, List<DeviceCreatDataInfo> contents) {
        this.contents = contents;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public BokaiwulianRecyclerViewAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType only returns TYPE_CELL, so the small item layout is the one inflated;
        // any unknown type returns null.
        switch (viewType) {
            case TYPE_HEADER:{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_big, parent, false);
                return new BokaiwulianRecyclerViewAdapter.DeviceViewHolder(view){};
            }
            case TYPE_CELL:{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bokaiwulian_list_item_small, parent, false);
                return new BokaiwulianRecyclerViewAdapter.DeviceViewHolder(view){};
            }
        }
        return null;

    }
    //设置回调监听
    public void setOnItemClickListener(BokaiwulianRecyclerViewAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(final BokaiwulianRecyclerViewAdapter.DeviceViewHolder holder, int i) {
        DeviceCreatDataInfo deviceCreatDataInfo = contents.get(i);


        //告警信息 设置报警的logo
        if("1".equals(deviceCreatDataInfo.getDeviceAlarmStatus())){
            //告警

            holder.image_photo.setImageResource(R.drawable.alert_red_no_bg);
            holder.tv_alert.setText(context.getResources().getString(R.string.show_alarm));
            holder.tv_alert.setTextColor(Color.parseColor("#FF0000"));  //字体颜色
        }else {
            //非告警时不显示告警图标

            holder.image_photo.setImageResource(0);


            //离线状态

            if ("offline".equals(deviceCreatDataInfo.getDeviceStatus().getStatus())) {
                // Offline and inactive rows both use black text, online rows green and alarmed
                // rows red.
                holder.tv_alert.setText(context.getResources().getString(R.string.show_offline));
                holder.tv_alert.setTextColor(Color.parseColor("#000000"));  //字体颜色
            }else if("online".equals(deviceCreatDataInfo.getDeviceStatus().getStatus())) {
                holder.tv_alert.setText(context.getResources().getString(R.string.show_online)); //在线
                holder.tv_alert.setTextColor(Color.parseColor("#1CB203"));  //字体颜色
            }else{
                //上面不满足 就是未激活状态
                holder.tv_alert.setText(context.getResources().getString(R.string.show_inactive));
                //设置字体颜色
                holder.tv_alert.setTextColor(Color.parseColor("#000000"));  //字体颜色
            }

        }


        // A description shorter than 8 characters gets eight trailing spaces; for example, "Pump"
        // (4 characters) is shown as the label, then "Pump", then eight spaces.
        if(deviceCreatDataInfo.getDeviceDesc().length() < 8){
            holder.tv_device_des.setText(context.getResources().getString(R.string.layout_device_desc)+deviceCreatDataInfo.getDeviceDesc()+"        ");
        }else {
            holder.tv_device_des.setText(context.getResources().getString(R.string.layout_device_desc)+deviceCreatDataInfo.getDeviceDesc());
        }
        // A null field shows its label alone, so a recycled holder never keeps the previous
        // row's text.
        if(deviceCreatDataInfo.getDeviceName() != null) {
            holder.tv_device_name.setText(context.getResources().getString(R.string.layout_device_name) + deviceCreatDataInfo.getDeviceName());
        }else {
            holder.tv_device_name.setText(R.string.layout_device_name);
        }
        if(deviceCreatDataInfo.getDeviceSerialNumber() != null) {
            holder.tv_serialNumber.setText(context.getResources().getString(R.string.layout_device_serial_number) + deviceCreatDataInfo.getDeviceSerialNumber());
        }else {
            holder.tv_serialNumber.setText(R.string.layout_device_serial_number);
        }
        if(deviceCreatDataInfo.getDeviceModelNumber() != null) {
            holder.tv_modelNumber.setText(context.getResources().getString(R.string.layout_device_model_number)+deviceCreatDataInfo.getDeviceModelNumber());
        }else {
            holder.tv_modelNumber.setText(R.string.layout_device_model_number);
        }
        if(deviceCreatDataInfo.getDeviceType() != null) {
            holder.tv_type.setText(context.getResources().getString(R.string.layout_device_type)+deviceCreatDataInfo.getDeviceType());
        }else {
            holder.tv_type.setText(R.string.layout_device_type);
        }
        //设置点击事件 点击时回调监听不为空才回调
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    // The position is read at click time rather than taken from the bind-time
                    // index i, so it follows items that moved since the row was bound.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.itemView,pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(onItemClickListener != null){
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemLongClick(holder.itemView,pos);
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });



    }

    @Override
    public int getItemViewType(int position) {
        // Every row is a cell; TYPE_HEADER is never returned.
        return TYPE_CELL;
    }
    public class DeviceViewHolder extends RecyclerView.ViewHolder {



        ImageView image_photo;

        TextView tv_device_des, tv_device_name, tv_serialNumber, tv_modelNumber, tv_alert,tv_type;


        /**
         * Finds the child views on the adapter's view field, which onCreateViewHolder sets to this
         * same row just before construction.
         */
        public DeviceViewHolder(View itemView) {
            super(itemView);
            image_photo = (ImageView) view.findViewById(R.id.bokaiwulian_card_decie_image_photo);
            tv_device_des = (TextView) view.findViewById(R.id.bokaiwulian_card_device_des);
            tv_device_name = (TextView) view.findViewById(R.id.bokaiwulian_card_device_name);
            tv_modelNumber = (TextView) view.findViewById(R.id.bokaiwulian_card_device_model_number);
            tv_serialNumber = (TextView) view.findViewById(R.id.bokaiwulian_card_device_serialNumber);
            tv_alert = (TextView) view.findViewById(R.id.bokaiwulian_card_device_alert);
            tv_type = (TextView) view.findViewById(R.id.bokaiwulian_card_device_type);


        }

    }
    //自定义 注册回调接口实现点击监听
    public static interface OnItemClickListener{
        //下面对recycleview布局中设置点击监听
        void onItemClick(View view,int position);
        /**
         * Called for a long press, with the same view and layout position that onItemClick
         * receives for a tap.
         */
        void onItemLongClick(View view, int position);
    }
}

/*
 * Binds QueryDeviceInfo objects to small device cards in a RecyclerView. Each bind fills four
 * labelled text fields, maps the connection string to online, offline or inactive, and shows an
 * alert line only when the device is alerted. Clicks and long clicks go to an optional
 * OnItemClickListener together with the row's current layout position.
 */
package net.ralvalix.connect.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.ralvalix.connect.R;
import net.ralvalix.connect.thingWorxClass.QueryDeviceInfo;

/**
 * 设备卡片列表（QueryDeviceInfo），没有头部行，点击位置就是列表下标
 */
public class TestRecyclerViewAdapter extends RecyclerView.Adapter<TestRecyclerViewAdapter.DeviceViewHolder> {

    /**
     * Not copied; the adapter reads whatever this list holds each time it binds a row.
     */
    private List<QueryDeviceInfo> contents;
    private Context context;
    /**
     * May be null or set at any time; the click handlers check it only when a click happens.
     */
    private OnItemClickListener onItemClickListener;

    public TestRecyclerViewAdapter(Context context, List<QueryDeviceInfo> contents) {
        this.context = context;
        this.contents = contents;
    }

    //设置回调监听
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return contents == null ? 0 : contents.size();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_small, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {
        QueryDeviceInfo info = contents.get(position);

        // Each line is a localised label followed by the value; a null field shows the label alone
        // because value maps null to an empty string.
        holder.tvName.setText(text(R.string.layout_device_name) + value(info.getName()));
        holder.tvType.setText(text(R.string.layout_device_type) + value(info.getAssetType()));
        holder.tvModelNumber.setText(text(R.string.layout_device_model_number) + value(info.getModelNumber()));
        holder.tvSerialNumber.setText(text(R.string.layout_device_serial_number) + value(info.getSerialNumber()));

        // 连接状态：只有 "true"、"false" 两种，其它（含 null）为未激活
        if ("true".equals(info.getIsConnected())) {
            holder.tvStatus.setText(text(R.string.layout_device_status) + text(R.string.show_online));
            // Only the online state uses the accent colour; offline and inactive are both black.
            holder.tvStatus.setTextColor(Color.parseColor("#1CB203"));
        } else if ("false".equals(info.getIsConnected())) {
            holder.tvStatus.setText(text(R.string.layout_device_status) + text(R.string.show_offline));
            holder.tvStatus.setTextColor(Color.parseColor("#000000"));
        } else {
            holder.tvStatus.setText(text(R.string.layout_device_status) + text(R.string.show_inactive));
            holder.tvStatus.setTextColor(Color.parseColor("#000000"));
        }

        // 告警时显示告警行，否则隐藏
        if ("true".equals(info.getIsAlerted())) {
            holder.tvAlert.setText(text(R.string.layout_device_alert_status) + text(R.string.show_alarm));
            holder.tvAlert.setTextColor(Color.parseColor("#FF0000"));
            // The alert line must be made visible again here because recycled holders may have had
            // it set to GONE for an earlier row.
            holder.tvAlert.setVisibility(View.VISIBLE);
        } else {
            holder.tvAlert.setVisibility(View.GONE);
        }

        //设置点击事件 点击时回调监听不为空才回调
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                }
                // Returning true consumes the long press even when no listener is set, so a normal
                // click does not also fire.
                return true;
            }
        });
    }

    /**
     * Resolves labels through the context given to the constructor, so the strings follow that
     * context's resources.
     */
    private String text(int resId) {
        return context.getResources().getString(resId);
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter. The card's six TextViews are
     * looked up once here instead of on every bind.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvType, tvModelNumber, tvSerialNumber, tvStatus, tvAlert;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.card_device_name);
            tvType = (TextView) itemView.findViewById(R.id.card_device_type);
            tvModelNumber = (TextView) itemView.findViewById(R.id.card_device_model_number);
            tvSerialNumber = (TextView) itemView.findViewById(R.id.card_device_serial_number);
            tvStatus = (TextView) itemView.findViewById(R.id.card_device_status);
            tvAlert = (TextView) itemView.findViewById(R.id.card_device_alert);
        }
    }

    //自定义 注册回调接口实现点击监听
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}

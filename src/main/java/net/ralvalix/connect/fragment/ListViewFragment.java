/*
 * Device list that can be pulled to refresh. The list is built from GlobalContants.deviceJSON when
 * the view is created, and again after each pull. A refresh does not fetch anything: it waits
 * REFRESH_DELAY, stops the spinner, and parses the shared JSON string again into a new
 * DeviceAdapter.
 */
package net.ralvalix.connect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.List;

import net.ralvalix.connect.R;
import net.ralvalix.connect.adapter.DeviceAdapter;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.thingWorxClass.QueryDeviceInfo;

/**
 * 下拉刷新的设备列表（ListView），刷新时重新读取 GlobalContants.deviceJSON
 */
public class ListViewFragment extends BaseRefreshFragment {

    private PullToRefreshView mPullToRefreshView;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);

        mListView = (ListView) rootView.findViewById(R.id.list_view);
        // Runs before the refresh listener is set, so the list is filled with whatever deviceJSON
        // holds when the view is created.
        loadDevices();

        mPullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull only starts a timer; after 2000 ms the spinner stops and the same
                // shared JSON is parsed again.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.setRefreshing(false);
                        // The fragment may have been detached during the delay, and loadDevices
                        // needs getActivity for the adapter, so it is skipped then.
                        if (isAdded()) {
                            loadDevices();
                        }
                    }
                }, REFRESH_DELAY);
            }
        });

        return rootView;
    }

    /**
     * 空的 deviceJSON 解析为 null，DeviceAdapter 此时显示空列表
     */
    private void loadDevices() {
        List<QueryDeviceInfo> devices = JSON.parseArray(GlobalContants.deviceJSON, QueryDeviceInfo.class);
        // A new adapter is made on every load instead of updating the old one.
        mListView.setAdapter(new DeviceAdapter(devices, getActivity()));
    }
}

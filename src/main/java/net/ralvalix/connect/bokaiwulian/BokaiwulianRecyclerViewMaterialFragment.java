/*
 * Builds a device list fragment from the shared GlobalContants.deviceJSON string. newInstance
 * stores type and an optional key as arguments. onViewCreated reads them back, parses the JSON
 * with fastjson, filters it through StringUtils, and gives the result to a
 * BokaiwulianRecyclerViewAdapter with room left for the MaterialViewPager header. A tap opens
 * DeviceActivity for the tapped device; a long press only shows a toast.
 */
package net.ralvalix.connect.bokaiwulian;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;

import java.util.List;

import net.ralvalix.connect.R;
import net.ralvalix.connect.activity.DeviceActivity;
import net.ralvalix.connect.domain.DeviceCreatDataInfo;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.util.StringUtils;

/**
 * Shows the gateway devices parsed from GlobalContants.deviceJSON, filtered by the "type" argument
 * and, when a "key" argument is given, by a search term (the same filter as the tab counts).
 */
public class BokaiwulianRecyclerViewMaterialFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private View view;
    private String type;
    private String key;
    /**
     * The same filtered list the adapter holds; tap positions index into it, so the two must stay
     * the same list.
     */
    private List<DeviceCreatDataInfo> onClickList;
    private BokaiwulianRecyclerViewAdapter adapter;

    public static BokaiwulianRecyclerViewMaterialFragment newInstance(String type) {
        // Passes a null key, which the filter receives as no search term.
        return newInstance(type, null);
    }

    public static BokaiwulianRecyclerViewMaterialFragment newInstance(String type, String key) {
        BokaiwulianRecyclerViewMaterialFragment fragment = new BokaiwulianRecyclerViewMaterialFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        // A null key is stored as-is and read back as null in onViewCreated.
        bundle.putString("key", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field; the RecyclerView is looked up here once, and onViewCreated works on
        // that reference.
        this.view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments, type and key stay null and are still passed to the filter.
        if (bundle != null) {
            type = bundle.getString("type");
            key = bundle.getString("key");
        }

        // An empty deviceJSON means no list: no adapter is set.
        if (!"".equals(GlobalContants.deviceJSON)) {
            List<DeviceCreatDataInfo> deviceList = JSON.parseArray(GlobalContants.deviceJSON, DeviceCreatDataInfo.class);
            onClickList = StringUtils.filterDeviceCreatData(deviceList, type, key);
            adapter = new BokaiwulianRecyclerViewAdapter(getActivity().getApplicationContext(), onClickList);
        }

        // adapter is null only when deviceJSON was empty. The RecyclerView is then left without a
        // layout manager or adapter and shows nothing.
        if (adapter != null) {
            // Any exception during setup shows a localised error toast instead of crashing the
            // fragment.
            try {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                // Fixed size tells RecyclerView that changes to the item contents never change its
                // own size, so it can skip some layout passes.
                mRecyclerView.setHasFixedSize(true);

                // Reserves room above the first item for the MaterialViewPager header.
                mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());

                mRecyclerView.setAdapter(adapter);

                adapter.setOnItemClickListener(new BokaiwulianRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position is the layout position from the adapter, used directly as an
                        // index into onClickList.
                        DeviceActivity.actionStart(getActivity(), onClickList.get(position).getDeviceName());
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        Toast.makeText(view.getContext(), "long click " + position + " item", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                // view here is onViewCreated's parameter, the fragment's root.
                Toast.makeText(view.getContext(), getResources().getString(R.string.bkwl_recycler_system_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

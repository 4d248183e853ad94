/*
 * Builds the device list for one tab from the JSON array held in GlobalContants.deviceJSON. The
 * list is narrowed by an optional search key and then by the category label passed as "type".
 * Arguments are read only from the bundle set by newInstance. The filtering happens in
 * onViewCreated, after onCreateView has found the RecyclerView. The filtered list goes both to
 * TestRecyclerViewAdapter and to onClickList, so a tapped position maps to the same device, whose
 * name is passed to DeviceActivity.
 */
package net.ralvalix.connect.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;

import java.util.ArrayList;
import java.util.List;

import net.ralvalix.connect.R;
import net.ralvalix.connect.activity.DeviceActivity;
import net.ralvalix.connect.adapter.TestRecyclerViewAdapter;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.thingWorxClass.QueryDeviceInfo;

public class RecyclerViewMaterialFragment extends Fragment {
    private static final boolean GRID_LAYOUT = false;
    private static final int ITEM_COUNT = 10;

    private RecyclerView mRecyclerView;
    private View view;
    /**
     * Category label that selects the connection or alert filter. Any other value, or null, keeps
     * every device.
     */
    private String type;
    /**
     * Search text. Null or empty means no search, so every parsed device is considered.
     */
    private String key;
    /**
     * Same list instance the adapter shows, so click positions index the displayed rows.
     */
    private List<QueryDeviceInfo> onClickList;
    private List<QueryDeviceInfo> deviceInfoList;
    private TestRecyclerViewAdapter adapter;


    public String getType() {
        return type;
    }

    /**
     * A value set here is overwritten in onViewCreated whenever the fragment has arguments, even
     * by null if they lack "type".
     */
    public void setType(String type) {
        this.type = type;
    }

    public static RecyclerViewMaterialFragment newInstance(String type){
        RecyclerViewMaterialFragment fragment = new RecyclerViewMaterialFragment();
        Bundle bundle = new Bundle();
        // Stored in the arguments bundle so the value is still there when the fragment is
        // recreated. No "key" is stored, so getString returns null and the search is skipped.
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static RecyclerViewMaterialFragment newInstance(String type, String key){
        RecyclerViewMaterialFragment fragment = new RecyclerViewMaterialFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("key", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read here, after the view exists, because the filtering below runs in the
        // same call.
        Bundle bundle = getArguments();
        if(bundle != null){
            type = bundle.getString("type");
            key = bundle.getString("key");
        }

        // When deviceJSON is empty nothing is parsed, adapter stays unset, and the RecyclerView
        // setup below is skipped.
        deviceInfoList = new ArrayList<QueryDeviceInfo>();
        if (!"".equals(GlobalContants.deviceJSON)) {
            deviceInfoList = JSON.parseArray(GlobalContants.deviceJSON, QueryDeviceInfo.class);
            if(key==null||"".equals(key)){
                // Each removal steps i and size back so the element that shifted into slot i is
                // checked too. For example, the online filter on [false, false, true] removes
                // index 0 twice, then keeps the last item with size 1.
                int size=deviceInfoList.size(),i=0;
                // Drops only devices whose isConnected is exactly "false". Null or any other value
                // stays.
                if("在线设备".equals(type)){
                    for (;i<size;i++){
                        if("false".equals(deviceInfoList.get(i).getIsConnected())){
                            deviceInfoList.remove(i);
                            i--;
                            size--;
                        }
                    }
                }else if("离线设备".equals(type)){
                    for (;i<size;i++){
                        // Drops only devices whose isConnected is exactly "true".
                        if("true".equals(deviceInfoList.get(i).getIsConnected())){
                            deviceInfoList.remove(i);
                            i--;
                            size--;
                        }
                    }
                }else if("异常设备".equals(type)){
                    for (;i<size;i++){
                        // "false".equals is null-safe, and null is dropped by the second test.
                        // Only devices with some other value, such as "true", remain.
                        if("false".equals(deviceInfoList.get(i).getIsAlerted())||deviceInfoList.get(i).getIsAlerted()==null){
                            deviceInfoList.remove(i);
                            i--;
                            size--;
                        }
                    }
                }
                // The application context is passed, so the adapter does not hold the activity.
                adapter = new TestRecyclerViewAdapter(getActivity().getApplicationContext(), deviceInfoList);
                onClickList=deviceInfoList;
            }else {
                // Each device is added at most once, because the else-if chain stops at the first
                // field that matches. The name is read without an empty check, so every device
                // needs a non-null name. The other three fields are skipped when empty. Matching
                // is case-insensitive containment: key "ab" matches name "xABy" because "XABY"
                // contains "AB".
                List<QueryDeviceInfo> resultList = new ArrayList<>();
                for (int i = 0; i < deviceInfoList.size(); i++) {
                    if (deviceInfoList.get(i).getName().toUpperCase().indexOf(key.toUpperCase()) != -1 || deviceInfoList.get(i).getName().toLowerCase().indexOf(key.toLowerCase()) != -1) {
                        //采用忽略大小写的搜索方法
                        resultList.add(deviceInfoList.get(i));
                    } else if (!StringUtil.isEmpty(deviceInfoList.get(i).getAssetType()) && (deviceInfoList.get(i).getAssetType().toUpperCase().indexOf(key.toUpperCase()) != -1 || deviceInfoList.get(i).getAssetType().toLowerCase().indexOf(key.toLowerCase()) != -1)) {
                        resultList.add(deviceInfoList.get(i));
                    } else if (!StringUtil.isEmpty(deviceInfoList.get(i).getSerialNumber()) && (deviceInfoList.get(i).getSerialNumber().toUpperCase().indexOf(key.toUpperCase()) != -1 || deviceInfoList.get(i).getSerialNumber().toLowerCase().indexOf(key.toLowerCase()) != -1)) {
                        resultList.add(deviceInfoList.get(i));
                    } else if (!StringUtil.isEmpty(deviceInfoList.get(i).getModelNumber()) && (deviceInfoList.get(i).getModelNumber().toUpperCase().indexOf(key.toUpperCase()) != -1 || deviceInfoList.get(i).getModelNumber().toLowerCase().indexOf(key.toLowerCase()) != -1)) {
                        resultList.add(deviceInfoList.get(i));
                    }
                }
                // The same category filters are applied to the search results, with the same index
                // and size step-back after each removal.
                int size=resultList.size(),i=0;
                if("在线设备".equals(type)){
                    for (;i<size;i++){
                        if("false".equals(resultList.get(i).getIsConnected())){
                            resultList.remove(i);
                            i--;
                            size--;
                        }
                    }
                }else if("离线设备".equals(type)){
                    for (;i<size;i++){
                        if("true".equals(resultList.get(i).getIsConnected())){
                            resultList.remove(i);
                            i--;
                            size--;
                        }
                    }
                }else if("异常设备".equals(type)){
                    for (;i<size;i++){
                        if("false".equals(resultList.get(i).getIsAlerted())||resultList.get(i).getIsAlerted()==null){
                            resultList.remove(i);
                            i--;
                            size--;
                        }
                    }
                }
                adapter = new TestRecyclerViewAdapter(getActivity().getApplicationContext(), resultList);
                onClickList=resultList;
            }
        }

        // adapter is null only when no JSON was parsed.
        if (adapter != null) {
            try {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                // Row changes never resize the RecyclerView itself, so it can skip a full
                // re-layout when items change.
                mRecyclerView.setHasFixedSize(true);

                // Reserves space above the first item for the header that MaterialViewPager draws
                // over the list.
                mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());

                mRecyclerView.setAdapter(adapter);

                adapter.setOnItemClickListener(new TestRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes onClickList, the list the adapter was built from, so
                        // the name belongs to the tapped row.
                        DeviceActivity.actionStart(getActivity(), onClickList.get(position).getName());
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        Toast.makeText(view.getContext(), "long click " + position + " item", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                // Any exception during setup shows an error message instead of ending the app.
                Toast.makeText(view.getContext(), getResources().getString(R.string.bkwl_recycler_system_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

/*
 * Base for pull-to-refresh fragments. It defines the delay that subclasses wait before ending a
 * refresh. onCreate builds a small sample list of maps that pair an icon resource with a colour
 * resource under the KEY_ICON and KEY_COLOR keys.
 */
package net.ralvalix.connect.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ralvalix.connect.R;

/**
 * 下拉刷新页面的基类：准备示例行（图标 "icon" 和背景色 "color"）
 */
public class BaseRefreshFragment extends Fragment {

    /**
     * In milliseconds; ListViewFragment waits this long (2 s) after a pull before ending the
     * refresh and reloading.
     */
    public static final int REFRESH_DELAY = 2000;

    public static final String KEY_ICON = "icon";
    public static final String KEY_COLOR = "color";

    /**
     * Values are resource IDs, not resolved drawables or colour ints.
     */
    protected List<Map<String, Integer>> mSampleList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // icons and colors are parallel arrays. The loop runs over icons.length, so colors needs
        // at least as many entries, or the loop throws.
        int[] icons = {R.mipmap.connect2, R.mipmap.disconnect2, R.drawable.alert_red_no_bg};
        int[] colors = {R.color.green, R.color.gray, R.color.red};

        mSampleList = new ArrayList<Map<String, Integer>>();
        for (int i = 0; i < icons.length; i++) {
            Map<String, Integer> map = new HashMap<String, Integer>();
            map.put(KEY_ICON, icons[i]);
            map.put(KEY_COLOR, colors[i]);
            mSampleList.add(map);
        }
    }
}

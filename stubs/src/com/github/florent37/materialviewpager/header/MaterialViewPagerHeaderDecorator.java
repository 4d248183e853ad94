// Stand-in for MaterialViewPager's com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator.
package com.github.florent37.materialviewpager.header;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a small gap above the first item of the list.
 */
public class MaterialViewPagerHeaderDecorator extends RecyclerView.ItemDecoration {

    /**
     * The offset is a fixed 8 dp, while the library's decorator offsets the first item by the
     * height of the header.
     */
    private static final int TOP_OFFSET_DP = 8;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = Math.round(TOP_OFFSET_DP * parent.getResources().getDisplayMetrics().density);
        }
    }
}

/*
 * Shows a vertical list inside a pull-to-refresh container, with one row per map in the inherited
 * mSampleList. Each row's background and icon are the resource ids stored in its map under
 * KEY_COLOR and KEY_ICON. onCreateView wires the RecyclerView to SampleAdapter. SampleAdapter
 * creates a SampleHolder for each row and has it bind the map at that position. A pull only shows
 * the refresh indicator, which the listener clears after a delay; the list data is not touched.
 */
package net.ralvalix.connect.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yalantis.phoenix.PullToRefreshView;

import java.util.Map;

import net.ralvalix.connect.R;

public class RecyclerViewFragment extends BaseRefreshFragment {

    /**
     * Kept as a field so the refresh listener and the delayed Runnable can reach the same view
     * after onCreateView has returned.
     */
    private PullToRefreshView mPullToRefreshView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself, and a view that already has a parent cannot be added again.
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_recycler_view, container, false);

        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        // A RecyclerView lays out no rows without a layout manager, so this must be set before the
        // list can show anything.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new SampleAdapter());

        mPullToRefreshView = (PullToRefreshView)rootView.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Nothing is reloaded here; the refresh spinner is simply stopped REFRESH_DELAY
                // (2000 ms) after the pull starts.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread through the view's handler, which is required for
                        // changing the indicator state.
                        mPullToRefreshView.setRefreshing(false);
                    }
                }, REFRESH_DELAY);
            }
        });

        return rootView;
    }

    private class SampleHolder extends RecyclerView.ViewHolder {

        private View mRootView;

        private ImageView mImageViewIcon;
        private Map<String, Integer> mData;

        public SampleHolder(View itemView) {
            super(itemView);
            // The whole row view is kept so bindData can set the background of the entire item,
            // not just the icon.
            mRootView = itemView;

            mImageViewIcon = (ImageView)itemView.findViewById(R.id.decie_image_photo);
        }

        public void bindData(Map<String, Integer> data) {
            mData = data;

            // Each map must hold both KEY_COLOR and KEY_ICON. A missing key returns null, and
            // unboxing that null to int throws NullPointerException.
            mRootView.setBackgroundResource(mData.get(KEY_COLOR));
            mImageViewIcon.setImageResource(mData.get(KEY_ICON));
        }
    }

    private class SampleAdapter extends RecyclerView.Adapter<SampleHolder> {

        @Override
        public SampleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The parent is passed so the row gets the right layout params, but it is not
            // attached, because RecyclerView attaches holders itself.
            View itemView = inflater.inflate(R.layout.list_item, parent, false);

            return new SampleHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SampleHolder holder, int position) {
            // The position indexes mSampleList directly, and getItemCount reads the same list, so
            // any change to the list must be followed by an adapter notification.
            holder.bindData(mSampleList.get(position));
        }

        @Override
        public int getItemCount() {
            return mSampleList.size();
        }
    }
}

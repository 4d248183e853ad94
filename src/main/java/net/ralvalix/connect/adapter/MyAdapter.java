/*
 * Backs a ListView with a list of strings, one per row. Each row uses the platform's single-line
 * layout, which is inflated once and reused for later rows.
 */
package net.ralvalix.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 简单的文字列表适配器，每行一个字符串
 */
public class MyAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so later changes to the caller's list show up the next time
     * the list redraws.
     */
    private List<String> mDataSet;
    private LayoutInflater inflater;

    public MyAdapter(Context context, List<String> dataSet) {
        this.mDataSet = dataSet;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem is never asked for a row.
        return mDataSet == null ? 0 : mDataSet.size();
    }

    @Override
    public String getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when there is one and inflates only when convertView is null.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // simple_list_item_1 holds a single TextView with id text1, which gets the row's string.
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(getItem(position));
        return view;
    }
}

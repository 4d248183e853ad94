/*
 * Compound settings row built from item_view. The constructor inflates the layout into itself,
 * reads item_name and show_arrow from XML, and makes the whole row clickable. A click passes the
 * XML name to the listener, if one is set. The right-hand text is set in code and remembered for
 * getRightDesc.
 */
package net.ralvalix.connect.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ralvalix.connect.R;

/**
 * 设置项样式的一行：左边名称（item_name），右边说明文字和可隐藏的箭头（show_arrow），点击整行回调名称
 */
public class ItemView extends LinearLayout {

    private TextView mItemName;
    private TextView mRightDesc;
    private View mRightArrow;

    /**
     * Read once from XML and never changed, so the click callback always reports the name the row
     * was declared with.
     */
    private String itemName;
    private String rightDesc;
    private itemClickListener mItemClickListener;

    public ItemView(Context context) {
        // With null attrs, obtainStyledAttributes returns defaults: item_name is null and the
        // arrow is shown.
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // the lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.item_view, this, true);
        mItemName = (TextView) findViewById(R.id.item_view_name);
        mRightDesc = (TextView) findViewById(R.id.item_view_desc);
        mRightArrow = findViewById(R.id.item_view_arrow);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        itemName = ta.getString(R.styleable.ItemView_item_name);
        boolean showArrow = ta.getBoolean(R.styleable.ItemView_show_arrow, true);
        // The TypedArray is recycled as soon as both values are read, and is not used after this
        // line.
        ta.recycle();

        mItemName.setText(itemName);
        setShowRightArrow(showArrow);

        // The listener is installed before any item listener exists; it checks for one on every
        // click, so setItemClickListener may be called later.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.itemClick(itemName);
                }
            }
        });
    }

    public void setItemClickListener(itemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setShowRightArrow(boolean show) {
        mRightArrow.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightDesc(String desc) {
        this.rightDesc = desc;
        // The raw string is kept separately from the TextView so getRightDesc returns exactly what
        // was passed in.
        mRightDesc.setText(desc);
    }

    /**
     * 返回 setRightDesc 设置的原文字，未设置时为 null
     */
    public String getRightDesc() {
        return rightDesc;
    }

    public interface itemClickListener {
        void itemClick(String s);
    }
}

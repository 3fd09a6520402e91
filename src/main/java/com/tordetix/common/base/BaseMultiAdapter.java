/*
 * Multi-type list adapter: each row's item type becomes its RecyclerView view type, and
 * onCreateViewHolder inflates the layout registered for that type. It replaces the single
 * getLayoutId layout of ListBaseAdapter.
 */
package com.tordetix.common.base;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordetix.common.bean.MultiItemEntity;

/**
 * List adapter whose rows take their layout from their item type (see addItemType).
 */
public abstract class BaseMultiAdapter<T extends MultiItemEntity> extends ListBaseAdapter<T> {

    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiAdapter(Context context) {
        super(context);
    }

    /** Rows whose getItemType() is viewType use layoutResId. */
    protected void addItemType(int viewType, int layoutResId) {
        layouts.put(viewType, layoutResId);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return mDataList.get(position).getItemType();
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unregistered type gets 0 from SparseIntArray.get, which is no layout, so every type
        // in the list must be registered before rows are created.
        View itemView = LayoutInflater.from(mContext).inflate(layouts.get(viewType), parent, false);
        return new SuperViewHolder(itemView);
    }
}

/*
 * Keeps the rows in mDataList and turns each change to it into a RecyclerView notification.
 * setDataList and clear redraw everything, addAll reports an inserted range, and remove reports a
 * removal plus the shift of the rows after it. Subclasses give the row layout and the binding;
 * payloads are ignored, so a partial update rebinds the whole row.
 */
package com.tordetix.common.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter: each row inflates getLayoutId() into a SuperViewHolder and is bound by
 * onBindItemHolder from mDataList.
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {

    protected Context mContext;
    /**
     * getDataList hands out this same list, so a caller who changes it directly must notify the
     * adapter itself.
     */
    protected List<T> mDataList = new ArrayList<>();

    public ListBaseAdapter(Context context) {
        mContext = context;
    }

    public abstract int getLayoutId();

    public abstract void onBindItemHolder(SuperViewHolder holder, int position);

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        return new SuperViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    /** RecyclerView binds through this form; rows are always bound by onBindItemHolder. */
    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position, List<Object> payloads) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    /** Replaces the rows. */
    public void setDataList(Collection<T> list) {
        // A null list just empties the adapter.
        mDataList.clear();
        if (list != null) {
            mDataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Appends rows. */
    public void addAll(Collection<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // New rows go after the old last row. For example, 5 rows plus 3 more reports an insert at
        // start 5 with count 3.
        int start = mDataList.size();
        mDataList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void remove(int position) {
        if (position < 0 || position >= mDataList.size()) {
            return;
        }
        mDataList.remove(position);
        notifyItemRemoved(position);
        // When a row other than the last is removed, the rows after it move up one and are rebound
        // so position-based content refreshes. For example, removing position 2 of 5 leaves 4 rows
        // and rebinds positions 2 to 3.
        if (position != mDataList.size()) {
            notifyItemRangeChanged(position, mDataList.size() - position);
        }
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }
}

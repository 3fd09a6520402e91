// Stand-in for the LRecyclerView library (com.github.jdsjlzx), which no registry serves here.
// Written from the app's callers only: a wrapping adapter that puts the pull-to-refresh header,
// the app's header views and the load-more footer around the app's own adapter and forwards row
// clicks.
package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows, in order: the refresh header (when an LRecyclerView supplies one), the header views added
 * with addHeaderView, the rows of the wrapped adapter, the load-more footer (when load-more is on).
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE + 2;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    private View refreshHeaderView;
    private View footerView;
    private boolean footerEnabled = true;
    private OnItemClickListener onItemClickListener;

    @SuppressWarnings("rawtypes")
    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + contentOffset(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + contentOffset(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + contentOffset(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + contentOffset(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Moves of several rows have no single-call counterpart; redraw everything.
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        if (view == null || headerViews.contains(view)) {
            return;
        }
        headerViews.add(view);
        notifyDataSetChanged();
    }

    /** The first header view added, or null when there is none. */
    public View getHeaderView() {
        return headerViews.isEmpty() ? null : headerViews.get(0);
    }

    /** Number of header views added with addHeaderView (the refresh header is not counted). */
    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        notifyDataSetChanged();
    }

    /** True for rows of the wrapped adapter (used by DividerDecoration to skip headers/footer). */
    public boolean isContentPosition(int position) {
        int offset = contentOffset();
        return position >= offset && position < offset + innerAdapter.getItemCount();
    }

    // ---- wiring done by LRecyclerView ----

    void setRefreshHeaderView(View view) {
        refreshHeaderView = view;
        notifyDataSetChanged();
    }

    void setFooterView(View view) {
        footerView = view;
        notifyDataSetChanged();
    }

    void setFooterEnabled(boolean enabled) {
        if (footerEnabled != enabled) {
            footerEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    /** Observes the wrapped adapter only (header/footer changes are not reported to it). */
    void registerContentObserver(RecyclerView.AdapterDataObserver observer) {
        innerAdapter.registerAdapterDataObserver(observer);
    }

    void unregisterContentObserver(RecyclerView.AdapterDataObserver observer) {
        innerAdapter.unregisterAdapterDataObserver(observer);
    }

    int getContentItemCount() {
        return innerAdapter.getItemCount();
    }

    private boolean hasRefreshHeader() {
        return refreshHeaderView != null;
    }

    private boolean hasFooter() {
        return footerView != null && footerEnabled;
    }

    private int contentOffset() {
        return (hasRefreshHeader() ? 1 : 0) + headerViews.size();
    }

    @Override
    public int getItemCount() {
        return contentOffset() + innerAdapter.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasRefreshHeader() && position == 0) {
            return TYPE_REFRESH_HEADER;
        }
        int headerIndex = position - (hasRefreshHeader() ? 1 : 0);
        if (headerIndex < headerViews.size()) {
            return TYPE_HEADER_BASE + headerIndex;
        }
        int contentPosition = position - contentOffset();
        if (contentPosition < innerAdapter.getItemCount()) {
            return innerAdapter.getItemViewType(contentPosition);
        }
        return TYPE_FOOTER;
    }

    @Override
    public long getItemId(int position) {
        if (isContentPosition(position)) {
            return innerAdapter.getItemId(position - contentOffset());
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_REFRESH_HEADER) {
            return new FixedViewHolder(refreshHeaderView);
        }
        if (viewType == TYPE_FOOTER) {
            return new FixedViewHolder(footerView);
        }
        if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
            return new FixedViewHolder(headerViews.get(viewType - TYPE_HEADER_BASE));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!isContentPosition(position)) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - contentOffset(), payloads);
        bindClick(holder);
    }

    private void bindClick(final RecyclerView.ViewHolder holder) {
        if (onItemClickListener == null) {
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION
                        && isContentPosition(position)) {
                    onItemClickListener.onItemClick(v, position - contentOffset());
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            innerAdapter.onViewRecycled(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            innerAdapter.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            innerAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            // Headers and the footer take a whole row in a grid.
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (!isContentPosition(position)) {
                        return grid.getSpanCount();
                    }
                    return old != null ? old.getSpanSize(position - contentOffset()) : 1;
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    /** Holder of a header, the refresh header or the footer: one fixed view, always full width. */
    static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}

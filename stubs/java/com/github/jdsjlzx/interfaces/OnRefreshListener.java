// Stand-in for the LRecyclerView library (com.github.jdsjlzx), which no registry serves here.
// Written from the app's callers only.
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}

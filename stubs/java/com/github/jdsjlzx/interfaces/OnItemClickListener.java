// Stand-in for the LRecyclerView library (com.github.jdsjlzx), which no registry serves here.
// Written from the app's callers only.
package com.github.jdsjlzx.interfaces;

import android.view.View;

/** A click on a row of the wrapped adapter; position counts rows of that adapter only. */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}

// Stand-in for the AlertView library (com.bigkoo.alertview), which no registry serves here.
// Written from the app's callers only.
package com.bigkoo.alertview;

/**
 * o is the AlertView. position: the index of the chosen item, counting the destructive items
 * first and then the other items; -1 for the cancel button.
 */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}

// Stand-in for the stay4it Banner library (com.stay4it.banner), which no registry serves here.
// Written from the app's callers only.
package com.stay4it.banner.listener;

/** A tap on a banner page; position indexes the list given to Banner.setImages. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}

/*
 * Throttles clicks so that onClick forwards to onMultiClick only when at least 1500 ms have passed
 * since the last forwarded click.
 */
package com.tordetix.charger.engine;

import android.view.View;

/**
 * 抽象类
 * 防止View被连续点击，使用此抽象类
 *
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    //两次点击按钮之间的点击间隔不能少于1500毫秒
    private static final int MIN_CLICK_DELAY_TIME = 1500;
    /**
     * Static, so one window is shared by every listener of this type: a click on one view also
     * blocks clicks on other views for 1500 ms.
     */
    private static long lastClickTime;

    //点击事件
    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        //超过1.5秒才能响应点击事件：设置响应间隔
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }
}

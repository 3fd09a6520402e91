/*
 * Setup contract for fragments: one hook builds the interface from a supplied root view, the other
 * initializes data.
 */
package com.tordetix.charger.interf;

import android.view.View;

public interface BaseFragmentInterface {

	/**
     * 初始化界面控件
     */
    void initView(View mRootView);
    /**
     * 初始化数据
     */
    void initData();
    
}

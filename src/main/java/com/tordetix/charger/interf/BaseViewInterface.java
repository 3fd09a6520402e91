/*
 * Setup contract for screens, with no-argument hooks for initializing the interface and the data.
 */
package com.tordetix.charger.interf;

public interface BaseViewInterface {

    /**
     * 初始化界面控件
     */
    void initView(  );

    /**
     * 初始化数据
     */
    void initData();
}

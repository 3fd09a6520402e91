package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

/**
 * description: 车主服务轮播banner实体类
 */

public class CarLoversBanner extends Entity {

    /**
     * All three fields stay null unless they are assigned.
     */
    public String img;//图片Url
    public String title;//标题
    public String url;//图片跳转url

}

/*
 * Entity for one car series entry with image, price, name, life and target link, all kept as
 * strings.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class CarSeriesEntity extends Entity{

    public String img;//图片URL
    public String price;
    public String name;
    public String life;
    public String url;//跳转URL

}

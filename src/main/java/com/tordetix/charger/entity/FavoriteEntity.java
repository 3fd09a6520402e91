/*
 * Favorite charging site with id, name, fast and slow pile totals and free counts, coordinates,
 * float score, double distance and attachment list. It also has an isDel flag that starts false.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

import java.util.List;

//充电桩收藏信息
public class FavoriteEntity extends Entity {

    public String siteId;
    public String siteName;
    /**
     * 电站总快充桩数量
     */
    public int dPileNumber;
    /**
     * 电站快充可用数量
     */
    public int dPileFreeNumber;

    /**
     * 电站总慢充桩数量
     */
    public int ePileNumber;

    /**
     * 电站慢充可用数量
     */
    public int ePileFreeNumber;

    public boolean isDel = false;
    public double latitude;
    public double longitude;
    public float avgSiteScore;  //站点打分
    public double distance;

    public List<String> attaList;

}

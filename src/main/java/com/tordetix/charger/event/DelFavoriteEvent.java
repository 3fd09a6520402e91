package com.tordetix.charger.event;

/**
 *删除收藏成功
 */
public class DelFavoriteEvent {

    /**
     * no params required
     */
}

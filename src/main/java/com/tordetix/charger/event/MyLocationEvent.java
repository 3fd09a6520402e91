/*
 * Location event holding an optional SearchPositionEntity; the no-argument constructor leaves it
 * null, so getEntity may return null.
 */
package com.tordetix.charger.event;

import com.tordetix.charger.entity.SearchPositionEntity;

public class MyLocationEvent {

    private SearchPositionEntity entity;

    public MyLocationEvent(){

    }

    public MyLocationEvent(SearchPositionEntity entity) {
        this.entity = entity;
    }

    public SearchPositionEntity getEntity() {
        return entity;
    }
}

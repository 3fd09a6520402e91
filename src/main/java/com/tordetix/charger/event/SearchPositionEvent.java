/*
 * Event handing a list of SearchPositionEntity results to subscribers; the constructor keeps the
 * given list reference, and getListString returns that same list.
 */
package com.tordetix.charger.event;

import com.tordetix.charger.entity.SearchPositionEntity;

import java.util.ArrayList;

public class SearchPositionEvent {
    ArrayList<SearchPositionEntity> listString;

    public SearchPositionEvent(ArrayList<SearchPositionEntity> listString) {
        this.listString = listString;
    }

    public ArrayList<SearchPositionEntity> getListString(){return listString;}
}

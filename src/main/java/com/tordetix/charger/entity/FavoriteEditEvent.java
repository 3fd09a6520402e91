/*
 * Event carrying one flag, mIsEdit, set by the constructor to tell whether editing is on.
 */
package com.tordetix.charger.entity;

//将编辑的状态抛出
public class FavoriteEditEvent {

    public boolean mIsEdit;

    public FavoriteEditEvent(boolean is) {
        mIsEdit = is ;
    }
}

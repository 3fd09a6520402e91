package com.tordetix.common.bean;

/**
 * A row whose view type (and so its layout in BaseMultiAdapter) depends on the item.
 */
public interface MultiItemEntity {

    int getItemType();
}

/*
 * Content item with a title, category, date, image and link. getItemType picks its display type
 * from type: 1 gives IMG and every other value gives TEXT.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;
import com.tordetix.common.bean.MultiItemEntity;

public class CarLoversEntity extends Entity implements MultiItemEntity {
    public static final int TEXT = 1;
    public static final int IMG = 2;

    /**
     * id : 17
     * title :
     * category :
     * createdate :
     * img :
     * url :
     * type : 0
     */

    public String title;
    public String category;
    public String createdate;
    public String img;
    public String url;
    public int type;


    private int itemType;

    @Override
    public int getItemType() {
        // Recomputed on every call, so a later change to type shows up on the next call. For
        // example, type 0 gives TEXT (1) and type 1 gives IMG (2).
        if (1 == type) {
            itemType = IMG;
        } else {
            itemType = TEXT;
        }
        return itemType;
    }


}

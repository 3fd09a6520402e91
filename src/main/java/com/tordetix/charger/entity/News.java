package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;
import com.tordetix.common.bean.MultiItemEntity;

/**
 * 资讯实体类
 * <p>
 * information：
 * ID (Integer)
 * title (String)
 * category （对应attr类型的 value ）(String)
 * url (String)
 * img (String)
 * createdate (String)
 */


public class News extends Entity implements MultiItemEntity {

    public static final int TEXT = 1;
    public static final int IMG = 2;


    public String title;
    public String category;
    public String createdate;
    public String img;
    public String url;
    public int type = 0;    //type为1时为图片  为0 时为文字信息

    /**
     * Initialised to TEXT, but getItemType overwrites it on every call.
     */
    private int itemType = TEXT;

    /**
     * Only type 1 yields IMG; 0 and every other value yield TEXT.
     */
    @Override
    public int getItemType() {
        if (1 == type) {
            itemType = IMG;
        } else {
            itemType = TEXT;
        }
        return itemType;
    }

}

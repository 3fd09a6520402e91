/*
 * One gift card: its card number and money amount, with the amount held as a string.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class GiftCardListEntity extends Entity {
    /**
     * cardNo : C180123OM1G11R06
     * money : 2.0
     */

    public String cardNo;
    public String money;

}

package com.tordetix.charger.entity;

public class VINEntity {

    /**
     * vin :
     * vinStatus : 0
     */
    public String vin;
    /**
     * vinStatus is a String, so codes such as "-1" compare as text, not ints.
     */
    public String vinStatus; //车辆绑定状态：0-未绑定、1-待审核、2-审核通过、-1-审核不通过 （绑定未通过不可提交充假吗）
}

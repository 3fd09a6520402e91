package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class FapiaoTitleEntity extends Entity {

    /**
     * id : 17042401
     * userId : U17042402
     * riseText :
     * taxpayerIdentificationNumber : 外装二维码解析得到U10000
     * email :
     * status : 0
     * defaultSelection : 0不是默认发票抬头，1=默认发票抬头
     */

    public String userId;
    public String riseText;
    public String taxpayerIdentificationNumber;
    public String email;
    public int status;// 0 个人 1 专业
    public int defaultSelection;
    /**
     * invoiceType is an int code separate from status, which marks personal versus professional
     * titles.
     */
    public int invoiceType;
}

package com.tordetix.charger.entity;

import java.util.List;

public class FapiaoEntity {
    /**
     * id : J17042401
     * userId : U17042402
     * applyTime : 2017-04-22 24:00:00
     * riseText :
     * riseTextId : 17030601
     * taxpayerIdentificationNumber : 外装二维码解析得到U10000
     * email :
     * remarks : 开票要求
     * invoiceYpe : 机打 or 电子发票 or 专业发票 or 增值发票
     * invoiceType : 1：本月所有发票 2：上个月所有发票 3：上上个月所有发票
     * grantTime : 开票时间 yyyy-MM-dd HH:mm:ss
     * totalInvoicing : 发票金额
     * processingStatus : 进度状态
     * userType : 渠道 1充电app 2开放平台 3公众号 4微信小程序 5微服务
     * orderNum : 开票时间
     * chargingFee : 充电度数
     * serviceFee : 服务费金额
     * invoiceOrderList : [{"orderNo":"18080616174618572000"},{"orderNo":"18080616174681229300"},{"orderNo":"18080619355954925700"}]
     */

    public String id;
    /**
     * userId is text, like the sample U17042402.
     */
    public String userId;
    public long applyTime;
    public String riseText;
    public int riseTextId;
    public String taxpayerIdentificationNumber;
    public String email;
    public String remarks;
    /**
     * invoiceYpe and invoiceType are separate fields with different codes in the samples, so they
     * must not be merged or swapped.
     */
    public int invoiceYpe;//1：个人发票 2：专业发票 3增值发票
    public int invoiceType;
    public long grantTime;
    public float totalInvoicing;
    public int processingStatus;
    public int userType;
    public int orderNum;
    /**
     * chargingFee and serviceFee are floats, so totals built from them can carry rounding error.
     */
    public float chargingFee;
    public float serviceFee;
    /**
     * 充电账号
     */
    public String accountNumber;
    /**
     * 如果发票状态为开票异常，能否重新开票
     */
    public int ifReInvoice;//0 不能重新开票 1 能重新开票

    /**
     * One entry per invoiced order; the sample lists three order numbers.
     */
    public List<FapiaoOrderEntity> invoiceOrderList;
}

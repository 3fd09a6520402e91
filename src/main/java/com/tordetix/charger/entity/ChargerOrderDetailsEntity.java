package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

/*充电桩详情*/
public class ChargerOrderDetailsEntity extends Entity {

    public long serialVersionUID = 1000000001L;
    /**
     * 充电站
     */
    public String siteName;
    /**
     * 充电桩类型快慢充
     */
    public int pileType;
    /**
     * 充电时间
     */
    public String chargingTimeStr;
    /**
     * 充电度数
     */
    public float chargingDegree;
    /**
     * 创建时间起
     */
    public long createTime;
    /**
     * 更新时间止
     */
    public long updateTime;
    /**
     * 充电费用
     */
    public float charge;
    /**
     * 服务费用
     */
    public float service;
    /**
     * 停车费用
     */
    public float parking;
    /**
     * 充电状态标志位： 1：充电中 0：停止充电
     */
    public int enCharging;
    /**
     * 是否收藏： 1:收藏； 0：未收藏
     */
    public int collected;
    /**
     * 订单状态
     * 红灯：整个充电桩不能操作，在操作界面应给出相应提示
     * （这里的红灯包括：“设备锁定”，“故障状态”）
     * 黄灯：桩可以开始充电（如：“桩预约已超时”，“枪预约已超时”）
     * 绿灯：可以操作桩
     */
    public int orderStatus;
    /**
     * controler_list.is_open
     * 1：开 0：关
     */
    public int isOpen;
    /**
     * 终端编码
     */
    public String terminalCode;
    /**
     * 站ID
     */
    public String siteId;

    /**
     * 订单总金额
     */
    public float orderAmount;
    /**
     * Kept as a String because twenty-digit order numbers such as 18080616174618572000 exceed
     * Long.MAX_VALUE (about 9.22e18), so numeric parsing would overflow.
     */
    public String orderNo;
}

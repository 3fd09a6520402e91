package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

/**
 * The status codes here start at 1, so an unset 0 matches no orderStatus, gunEventState or
 * pileState value, while faultState 0 means normal. Voltage and current are floats even though
 * they are described as integers.
 */
public class ChargingInfoEntity extends Entity {

    /**
     * 终端编码
     */
    public String terminalCode;
    /**
     * 订单号
     */
    public String orderNo;
    /**
     * 电动汽车内置充电卡卡号 枪Id
     */
    public String cardCode;
    /**
     * 桩类型 0 直流桩 1 交流桩
     */
    public int pileType;
    /**
     * 订单状态 1 启动中 2 充电中 3 停止中 4 售后处理中
     */
    public int orderStatus;
    /**
     * 电桩名
     */
    public String pileName;
    /**
     * 枪连接状态 1 已插枪 2 未插枪
     */
    public int gunEventState;
    /**
     * 电桩状态 1 正常 2 故障 3 检修 4 半自动删除
     */
    public int pileState;
    /**
     * 电桩故障状态 0 桩正常 1 枪寿命已到 2 温度
     */
    public int faultState;
    /**
     * 电动车SOC 荷电状态
     */
    public int soc;
    /**
     * 电池充电时剩余时间
     */
    public int chargingTimeRemaining;
    /**
     * 用户名
     */
    public String username;
    /**
     * 电动车输出电压 输出电压，整数型
     */
    public float outputVoltage;
    /**
     * 电动车输出电流 输出电流，整数型
     */
    public float outputCurrent;
    /**
     * 充电时长
     */
    public long chargeTime;
    /**
     * 订单金额
     */
    public float amount;
    /**
     * 电动车累计充电电量
     */
    public float chargingCapacity;
    /**
     * 订单创建时间
     */
    public long chargeStartTime;
    /**
     * 收费方式
     */
    public int jiesuanType;
}

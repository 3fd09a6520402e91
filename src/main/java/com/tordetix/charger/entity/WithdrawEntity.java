package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class WithdrawEntity extends Entity {

    /**
     * refundAmt : 110
     * createTime : 1509254651000
     * refundStatus : 0
     * refundType : 2
     */

    public String refundAmt;
    /**
     * refundAmt is text, while createTime is epoch milliseconds as in the sample.
     */
    public long createTime;

    //状态 0：提现成功 1：提现中 2：提现失败
    public int refundStatus;

    //账户类型 1：余额账户 2：外部账号 0：余额账户+外部账户
    public int refundType;
}

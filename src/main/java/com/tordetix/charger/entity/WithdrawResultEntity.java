package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class WithdrawResultEntity extends Entity {

    /**
     * jumpMark : ali_ctf
     * refundId : 75218
     */

    //跳转标志，不跳转 normal
    //跳转至ali_ctf过程返回码：成功success/放弃cancel/失败fail
    //跳转至历史记录
    public String jumpMark;
    /**
     * refundId is a String even though the sample value is numeric.
     */
    public String refundId;
}

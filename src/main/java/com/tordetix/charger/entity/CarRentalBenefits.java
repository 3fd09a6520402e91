package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

import java.util.List;

public class CarRentalBenefits extends Entity {
    /**
     * title : （1月13日）	卡卡公益路跑的承接人
     * type : 1
     * image :
     * activity_id : 2345
     * apply_number_full : 1
     * signup_time :
     * content : 卡卡公益路跑的承接人PizzaHut PizzaHut卡卡公益路跑的承接人跑的承接人PizzaHut PizzaHut卡卡公益路
     * assembly_place : 上海市/上海市/静安区/静安寺
     * activity_place : 上海市/上海市/静安区/静安寺
     * signup_expired : 0
     * expired : 0
     * apply_state : 2
     * //	0表示未报名,1是已开始，2是报名中,3是已结束
     */

    public String title;
    public int type;
    /**
     * amount is kept as text, so any arithmetic must parse it first.
     */
    public String amount;
    public String image;
    public String order_id;
    public int activity_id;
    public int apply_number_full;
    public int apply_state;//申请状态0：未提交，1：审核失败，2：审核中，3：审核成功
    /**
     * May be null when it was never set; check before iterating.
     */
    public List<ApplyUserEntity> apply_user;//签约用户头像，每行五个
    public String signup_time;
    public String activity_time;
    public String content;
    public String assembly_place;
    public String activity_place;
    /**
     * Both expiry fields are int flags; the sample shows 0 for each.
     */
    public int signup_expired;
    public int expired;
}

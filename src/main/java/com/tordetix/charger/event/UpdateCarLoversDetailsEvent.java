/*
 * Event sent after a user enrolls, carrying the new order id and the phone;
 * CarLoversDetailsFragment stores the id and adds the phone as an applicant.
 */
package com.tordetix.charger.event;

/**
 * 用户报名成功后发送的EventBus
 */
public class UpdateCarLoversDetailsEvent {

    private String phone;
    private String orderId;

    public UpdateCarLoversDetailsEvent(String orderId,String phone){
        this.orderId = orderId;
        this.phone = phone;
    }

    public String getPhone() {return phone;}

    public String getOrderId(){return orderId;}
}

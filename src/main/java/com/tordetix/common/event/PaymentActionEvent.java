package com.tordetix.common.event;

/**
 * A payment step happened; action tells which.
 */
public class PaymentActionEvent {
    public int action;

    public PaymentActionEvent(int action) {
        this.action = action;
    }
}

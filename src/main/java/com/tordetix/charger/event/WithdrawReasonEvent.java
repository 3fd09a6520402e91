/*
 * Event reporting one withdrawal reason together with its selected flag; both values are fixed at
 * construction and are read only through the getters.
 */
package com.tordetix.charger.event;

/**
 * Description: 提现原因选择成功
 */

public class WithdrawReasonEvent {

    private String  reason;
    private boolean isSelected;

    public WithdrawReasonEvent(String reason, boolean isSelected) {
        this.reason = reason;
        this.isSelected = isSelected;
    }

    public String getReason() {
        return reason;
    }

    public boolean isSelected() {return isSelected;}
}

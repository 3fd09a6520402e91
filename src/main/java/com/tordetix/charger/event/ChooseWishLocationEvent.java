/*
 * Wraps one AMap input Tip chosen as a wish location; the Tip is fixed at construction and read
 * through getTip.
 */
package com.tordetix.charger.event;

import com.amap.api.services.help.Tip;

public class ChooseWishLocationEvent {

    private Tip tip;

    public ChooseWishLocationEvent(Tip tip) {
        this.tip = tip;
    }

    public Tip getTip() {
        return tip;
    }
}

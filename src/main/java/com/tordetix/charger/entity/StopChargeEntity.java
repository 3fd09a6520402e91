/*
 * Stop reply holding one integer status.
 */
package com.tordetix.charger.entity;

public class StopChargeEntity {
    /**
     * status : 3
     */

    public int status;
}

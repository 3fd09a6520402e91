/*
 * Wraps one plate number as a string.
 */
package com.tordetix.charger.entity;

public class PlateNumberEntity {
    /**
     * plateNumber : 湘A8888
     */

    public String plateNumber;
}

/*
 * Event carrying a selected FapiaoTitleEntity, which is null until the public field is assigned.
 */
package com.tordetix.charger.event;

import com.tordetix.charger.entity.FapiaoTitleEntity;

public class FapiaoSelectEvent {

    public FapiaoTitleEntity fapiaoTitleEntity;
}

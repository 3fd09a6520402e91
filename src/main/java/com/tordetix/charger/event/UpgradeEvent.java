/*
 * Event carrying one Bugly UpgradeInfo in its public mInfo field, which is null until assigned.
 */
package com.tordetix.charger.event;

import com.tencent.bugly.beta.UpgradeInfo;

public class UpgradeEvent {

    public UpgradeInfo mInfo;
}

package com.tordetix.charger;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Android answers getRunningServices with an ArrayList, which MainActivity.isServiceRunning casts
 * to; Robolectric's shadow answers a CopyOnWriteArrayList. Same services, in an ArrayList.
 */
@Implements(ActivityManager.class)
public class RunningServicesShadow extends ShadowActivityManager {

    @Implementation
    @Override
    protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
        return new ArrayList<>(super.getRunningServices(maxNum));
    }
}

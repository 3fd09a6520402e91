package com.tordetix.common.event;

/**
 * Asks the open activity of the given class (its full name) to finish.
 */
public class FinishEvent {
    public String activityName;

    public FinishEvent(String activityName) {
        this.activityName = activityName;
    }
}

package com.tordetix.common.event;

/**
 * State of the update download (257 downloading, 258 complete).
 */
public class UpgradeDownloadEvent {
    public int status;

    public UpgradeDownloadEvent(int status) {
        this.status = status;
    }
}

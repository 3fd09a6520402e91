package com.tordetix.common.interf;

/**
 * Told when the popup of PopupWindowHelper closes.
 */
public interface PopupWindowListener {
    void close();
}

package com.tordetix.common.event;

/**
 * A push message arrived.
 */
public class PushEvent {
}

package com.tordetix.common.event;

/**
 * The server rejected the token: the user must log in again.
 */
public class ForcedOffLineEvent {
}

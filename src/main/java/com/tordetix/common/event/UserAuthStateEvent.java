package com.tordetix.common.event;

/**
 * The rent module's authentication state changed.
 */
public class UserAuthStateEvent {
}

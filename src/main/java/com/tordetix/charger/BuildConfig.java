package com.tordetix.charger;

/**
 * Build settings of this flavour.
 */
public final class BuildConfig {
    public static final boolean IS_VIVO_CHANNEL = false;
}

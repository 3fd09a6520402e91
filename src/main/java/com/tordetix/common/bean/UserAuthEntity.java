package com.tordetix.common.bean;

import java.io.Serializable;

/**
 * Driver-licence authentication state of the rent module user.
 */
public class UserAuthEntity implements Serializable {

    public AuthLicense authLicense;
    /** Deposit state of the rent module user. */
    public int cashPledgeStatus;

    public static class AuthLicense implements Serializable {
        /** 201 reviewing, 202 failed, 203 expired, 299 verified, other: not verified. */
        public int status;
    }
}

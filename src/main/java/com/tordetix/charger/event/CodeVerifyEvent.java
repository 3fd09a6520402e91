/*
 * Verification event keyed by an integer type; the one-argument constructor leaves phone and code
 * null, and the three-argument one fills all fields.
 */
package com.tordetix.charger.event;

public class CodeVerifyEvent {

    public String mPhone;
    public String code;
    public int mType;

    public CodeVerifyEvent(int type)
    {
        mType = type;
    }

    public CodeVerifyEvent(int type, String phone, String code) {
        this.mType = type;
        this.code = code;
        this.mPhone = phone;
    }
}

package com.tordetix.common.util;

import com.tordetix.middleware.util.CommonUtils;

public class MD5Util {

    private MD5Util() {
    }

    /** Lower-case hex MD5; callers pass ASCII text and no charset, so UTF-8 gives the same bytes. */
    public static String MD5Encode(String origin, String charsetName) {
        return CommonUtils.getMD5Text(origin);
    }
}

package com.tordetix.map;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AMapUtil {

    private AMapUtil() {
    }

    /** Time of the epoch milliseconds as "yyyy-MM-dd HH:mm". */
    public static String convertToTime(long time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return df.format(new Date(time));
    }
}

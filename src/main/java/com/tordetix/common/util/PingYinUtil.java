package com.tordetix.common.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Chinese text to pinyin (for the city index), with the platform's Han-Latin transliterator.
 */
public class PingYinUtil {

    private static Transliterator transliterator;

    private PingYinUtil() {
    }

    private static synchronized Transliterator transliterator() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII");
        }
        return transliterator;
    }

    /**
     * Lower-case toneless pinyin without spaces, e.g. "北京" gives "beijing"; other characters are
     * kept. null gives "".
     */
    public static String getPingYin(String inputString) {
        if (inputString == null) {
            return "";
        }
        String latin = transliterator().transliterate(inputString);
        return latin.replace(" ", "").toLowerCase(Locale.ROOT);
    }
}

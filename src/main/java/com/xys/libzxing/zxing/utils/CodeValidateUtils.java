/*
 * Checks whether a scanned string is a recognised code, either sixteen digits or a comma-separated
 * code, using two compiled regular expressions.
 */
package com.xys.libzxing.zxing.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式校验工具类
 */
public class CodeValidateUtils {

    private static final String sixteenDigitPattern = "^\\d{16}$";//16位数字
    /**
     * The third field needs at least seven characters, and its tail also allows underscores; for
     * example, "1,23,abc1234" matches.
     */
    private static final String commaSeparatedCodePattern = "^[0-9]+,[0-9]+,[A-Za-z0-9]+\\w{6,50}$";//逗号分隔的编码，第一个参数为数字，第二个参数多位数字，第三个参数字母和数字
    /**
     * 判断是否是16位数字或逗号分隔的编码
     */
    public static boolean isCodeNo(String code){
        Pattern  pattern = Pattern.compile(sixteenDigitPattern);
        Pattern  pattern1 = Pattern.compile(commaSeparatedCodePattern);
        Matcher matcher = pattern.matcher(code);
        Matcher matcher1 = pattern1.matcher(code);
        // The string is accepted if it fully matches either pattern.
        return matcher.matches() || matcher1.matches();
    }
}

/*
 * Provides two MD5 hex encoders and a reversible pair that XORs a string's bytes with a fixed
 * numeric seed. md5Encrypt and getMD5 differ in how they turn characters into bytes and in letter
 * case. encrypt and decrypt undo each other only because both parse the same SEED. The class holds
 * no state beyond its two constants.
 */
package com.tordetix.charger.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class DigestUtils {
    /**
     * Both encrypt and decrypt parse this as a decimal BigInteger, so a round trip needs them to
     * share this exact value.
     */
    private static final String SEED = "0933910847463829232312312";
    private static final int RADIX = 16;


    /**
     * MD5加密
     *
     * @param inStr
     * @return String
     */
    public static String md5Encrypt(String inStr) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }
        // Each char is cast to one byte, keeping only its low 8 bits. The digest therefore matches
        // a UTF-8 based MD5 such as getMD5 only for ASCII text.
        char[] charArray = inStr.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++)
            byteArray[i] = (byte) charArray[i];
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking turns a signed byte such as -1 into 255. Values under 16 get a leading zero,
            // so 0x0a becomes "0a" and the output is always 32 hex characters.
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    public static String getMD5(String strs) {
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(strs.getBytes("UTF-8"));
            byte[] bs = md5.digest();
            for (int i = 0; i < bs.length; i++) {
                String hexVal = Integer.toHexString(0xFF & bs[i]);
                if (hexVal.length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & bs[i]));
                } else
                    sb.append(Integer.toHexString(0xFF & bs[i]));
            }
        } catch (Exception ex) {
            throw new RuntimeException();
        }
        // Unlike md5Encrypt, this hashes UTF-8 bytes and returns upper-case hex, and any failure
        // becomes a RuntimeException carrying no cause.
        return sb.toString().toUpperCase();
    }

    /**
     * 加密密码。
     *
     * @param password needEncrypted password string
     * @return String completed password encrypted.
     */
    public static final String encrypt(String password) {
        if (password == null) {
            return ("");
        }
        if (password.length() == 0) {
            return ("");
        }
        // The bytes, in the platform default charset, are read as a big-endian two's-complement
        // number and the XOR result is printed in base 16. A first byte of 0x80 or more makes the
        // number negative, so the hex string starts with "-".
        BigInteger bi_passwd = new BigInteger(password.getBytes());
        BigInteger bi_r0 = new BigInteger(SEED);
        BigInteger bi_r1 = bi_r0.xor(bi_passwd);
        return (bi_r1.toString(RADIX));
    }

    /**
     * 解密密码。
     *
     * @param encrypted encrypted password string
     * @return String completed password
     */
    public static final String decrypt(String encrypted) {
        if (encrypted == null) {
            return ("");
        }
        if (encrypted.length() == 0) {
            return ("");
        }
        BigInteger bi_confuse = new BigInteger(SEED);
        try {
            BigInteger bi_r1 = new BigInteger(encrypted, RADIX);
            BigInteger bi_r0 = bi_r1.xor(bi_confuse);
            // toByteArray returns the minimal two's-complement form, so bytes that carry no value,
            // such as a leading zero byte, are not restored. Text that is not valid hex makes the
            // method return "".
            return (new String(bi_r0.toByteArray()));
        } catch (Exception e) {
            return ("");
        }
    }
}

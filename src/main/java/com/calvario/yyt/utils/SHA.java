/*
 * Hashes strings with SHA-1 and gives lowercase hex; passwords are hashed this way before they are
 * sent.
 */
package com.calvario.yyt.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA摘要（密码加密后再提交）。
 */
public class SHA {

    /**
     * 返回字符串UTF-8字节的SHA（SHA-1）摘要，小写十六进制，40位。
     */
    public static String encryptToSHA(String info) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            byte[] digest = md.digest(info.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask & 0xff turns a negative byte such as -1 into 255, so it formats as
                // "ff". Each of the 20 digest bytes gives 2 characters, 40 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Computes MD5 digests of strings and returns them as lowercase hex for use in request signing.
 */
package com.aldano.gamevideo.server.net;

import java.security.MessageDigest;

/**
 * 请求参数签名
 */
public class SignRequestParams {

    /**
     * MD5摘要，返回32位小写十六进制字符串；null按空串处理
     */
    public static String MDString(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest((str == null ? "" : str).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff makes the byte non-negative and %02x pads it to two digits, so
                // byte -1 becomes ff and byte 10 becomes 0a, giving 32 characters in total.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

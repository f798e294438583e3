/*
 * Stand-in for the share and sign-in SDK (com.umeng.socialize), written for this project from
 * the calls its code makes. Not the SDK's own source. The share and sign-in service itself is
 * not rebuilt; see ShareAction and UMShareAPI for what the stand-in answers.
 */
package com.umeng.socialize.sina.helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** The MD5 digest of the string's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String hexdigest(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.lenovo.pop.advertise;

import org.apache.commons.codec.digest.DigestUtils;

/** The digest the ad server's request signs are made of. */
public class SignUtil {
    /** The hex MD5 digest of the text's UTF-8 bytes. */
    public static String digest(String text) {
        // Always 32 lowercase hex characters.
        return DigestUtils.md5Hex(text);
    }
}

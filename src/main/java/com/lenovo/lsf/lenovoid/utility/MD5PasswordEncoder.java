package com.lenovo.lsf.lenovoid.utility;

import org.apache.commons.codec.digest.DigestUtils;

public class MD5PasswordEncoder {
    /**
     * Stateless, so one shared instance serves every caller.
     */
    private static final MD5PasswordEncoder INSTANCE = new MD5PasswordEncoder();

    public static MD5PasswordEncoder instance() {
        return INSTANCE;
    }

    /** The hex MD5 digest of the text's UTF-8 bytes. */
    public String encode(String text) {
        return DigestUtils.md5Hex(text);
    }
}

package com.lenovo.lsf.lenovoid.server;

/** The server's answer to a request for an SMS code. */
public enum VerifyCodeResult {
    /**
     * DEFAULT has no code, so fromCode never matches it directly; unknown and null codes fall back
     * to it.
     */
    DEFAULT(null), SUCCESS("10000"), BAD_PARAMETER("0135");

    private final String code;

    VerifyCodeResult(String code) {
        this.code = code;
    }

    public static VerifyCodeResult fromCode(String code) {
        for (VerifyCodeResult result : values()) {
            // An exact string match: "0135" matches and "135" does not.
            if (result.code != null && result.code.equals(code)) {
                return result;
            }
        }
        return DEFAULT;
    }
}

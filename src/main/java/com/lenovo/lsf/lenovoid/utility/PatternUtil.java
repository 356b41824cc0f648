package com.lenovo.lsf.lenovoid.utility;

/** The forms the sign-in screens accept before they ask the server. */
public class PatternUtil {
    /** A mobile number: 11 digits starting with 1. */
    public static boolean checkPhoneNum(String phone) {
        // Example: "13500000003" passes; "23500000003", "1350000000" and "+8613500000003" fail,
        // because the whole string must match.
        return phone != null && phone.matches("1\\d{10}");
    }

    /** An SMS code: 4 to 6 digits. */
    public static boolean checkCode(String code) {
        return code != null && code.matches("\\d{4,6}");
    }

    /** A password: 6 to 20 visible characters, no spaces. */
    public static boolean checkPassword(String password) {
        // \S also excludes tabs and line breaks; length counts characters, not bytes.
        return password != null && password.matches("\\S{6,20}");
    }
}

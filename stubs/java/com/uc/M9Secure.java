// Stand-in for the maker's native value encoder (com.uc.M9Secure). Its cipher is the maker's secret
// and is neither decoded nor invented here: both calls hand the value back unchanged, so the values
// reach the app's servers as plain text. state is 0: no native part is loaded.
package com.uc;

public class M9Secure {

    public static int state = 0;

    /** The push-token payload, unchanged. */
    public static String a(String value) {
        return value;
    }

    /** A device id, unchanged. */
    public static String b(String value) {
        return value;
    }
}

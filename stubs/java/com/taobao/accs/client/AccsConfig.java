// Stand-in for the maker's push channel SDK settings (com.taobao.accs.client.AccsConfig; b_2 is the
// obfuscated name of its security-guard mode). Keeps the settings the app makes; nothing else reads
// them here.
package com.taobao.accs.client;

public class AccsConfig {

    public enum b_2 {
        SECURITY_OFF
    }

    private static b_2 securityGuardMode;
    private static boolean channelReuse = true;

    public static void setSecurityGuardOff(b_2 mode) {
        securityGuardMode = mode;
    }

    public static void setChannelReuse(boolean reuse) {
        channelReuse = reuse;
    }
}

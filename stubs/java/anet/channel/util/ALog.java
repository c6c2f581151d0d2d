// Stand-in for the maker's network channel logger switch (anet.channel.util.ALog): keeps whether its
// logs go to the maker's tlog; the stand-in writes no logs.
package anet.channel.util;

public class ALog {

    private static boolean useTlog;

    public static void setUseTlog(boolean use) {
        useTlog = use;
    }
}

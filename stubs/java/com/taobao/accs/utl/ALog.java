// Stand-in for the maker's push channel SDK logger switch (com.taobao.accs.utl.ALog): keeps whether
// its logs go to the maker's tlog; the stand-in writes no logs.
package com.taobao.accs.utl;

public class ALog {

    private static boolean useTlog;

    public static void setUseTlog(boolean use) {
        useTlog = use;
    }
}

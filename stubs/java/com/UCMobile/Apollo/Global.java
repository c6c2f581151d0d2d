// Stand-in for the maker's Apollo player SDK globals (com.UCMobile.Apollo.Global): keeps the
// library folder the app sets.
package com.UCMobile.Apollo;

public class Global {

    public static String gApolloSoPath;
}

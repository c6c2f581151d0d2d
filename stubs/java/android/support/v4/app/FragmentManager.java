/*
 * Stand-in for the support library's FragmentManager as the app calls it (a() = beginTransaction).
 * It hands every call on to the framework's android.app.FragmentManager.
 */
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    /** beginTransaction */
    public m a() {
        return new m(fm);
    }
}

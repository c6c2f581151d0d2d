/*
 * Stand-in for the support library's FragmentTransaction under its obfuscated name "m", as
 * FragmentManager.a() (beginTransaction) returns it; adds b(int, Fragment) = replace.
 */
package android.support.v4.app;

public class m extends FragmentTransaction {

    m(android.app.FragmentManager fm) {
        super(fm);
    }

    /** replace */
    public m b(int containerViewId, Fragment fragment) {
        t.replace(containerViewId, fragment);
        return this;
    }
}

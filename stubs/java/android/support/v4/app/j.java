/*
 * Stand-in for the support library's FragmentManager under its obfuscated name "j", the type that
 * FragmentActivity.f() and Fragment.f() hand out. Same as FragmentManager.
 */
package android.support.v4.app;

public class j extends FragmentManager {

    j(android.app.FragmentManager fm) {
        super(fm);
    }
}

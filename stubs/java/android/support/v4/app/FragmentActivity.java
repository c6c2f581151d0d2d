/*
 * Stand-in for the support library's FragmentActivity as the app calls it: an android.app.Activity
 * whose support fragment manager (getSupportFragmentManager(), obfuscated f()) hands on to the
 * framework's own.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public j getSupportFragmentManager() {
        return new j(getFragmentManager());
    }

    /** getSupportFragmentManager */
    public j f() {
        return getSupportFragmentManager();
    }
}

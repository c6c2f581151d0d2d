/*
 * Stand-in for the support library's FragmentTransaction as the app calls it (a(int, Fragment,
 * String) = add, a(Fragment) = remove, b(Fragment) = hide, c(Fragment) = show, b() = commit).
 * It hands each step on to a framework android.app.FragmentTransaction. The custom animations
 * the app gives are view animations (res/anim), which the framework's transactions do not take,
 * so this class plays the enter animation itself on the views of the fragments it adds or shows.
 */
package android.support.v4.app;

import android.view.View;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

    final android.app.FragmentTransaction t;
    private final List<Fragment> entering = new ArrayList<Fragment>();
    private int enterAnim;

    FragmentTransaction(android.app.FragmentManager fm) {
        t = fm.beginTransaction();
    }

    /** add */
    public FragmentTransaction a(int containerViewId, Fragment fragment, String tag) {
        t.add(containerViewId, fragment, tag);
        entering.add(fragment);
        return this;
    }

    /** remove */
    public FragmentTransaction a(Fragment fragment) {
        t.remove(fragment);
        return this;
    }

    /** hide */
    public FragmentTransaction b(Fragment fragment) {
        t.hide(fragment);
        return this;
    }

    /** show */
    public FragmentTransaction c(Fragment fragment) {
        t.show(fragment);
        entering.add(fragment);
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        enterAnim = enter;
        return this;
    }

    /** commit */
    public int b() {
        if (enterAnim != 0) {
            final int anim = enterAnim;
            t.runOnCommit(new Runnable() {
                @Override
                public void run() {
                    for (Fragment fragment : entering) {
                        View view = fragment.getView();
                        if (view != null && fragment.isVisible()) {
                            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), anim));
                        }
                    }
                }
            });
        }
        return t.commit();
    }
}

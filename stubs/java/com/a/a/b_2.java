/*
 * Stand-in for an animation library's AnimatorListenerAdapter under its obfuscated name
 * com.a.a.b_2: an a_2.a_3 whose callbacks do nothing until overridden.
 */
package com.a.a;

public abstract class b_2 implements a_2.a_3 {

    @Override
    public void a(a_2 animation) {
    }

    @Override
    public void b(a_2 animation) {
    }

    @Override
    public void c(a_2 animation) {
    }

    @Override
    public void d(a_2 animation) {
    }
}

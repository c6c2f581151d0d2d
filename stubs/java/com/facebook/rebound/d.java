/*
 * Stand-in for rebound's SimpleSpringListener under its obfuscated name com.facebook.rebound.d:
 * a SpringListener whose callbacks do nothing until overridden.
 */
package com.facebook.rebound;

public class d implements SpringListener {

    @Override
    public void a(e spring) {
    }

    @Override
    public void b(e spring) {
    }

    @Override
    public void c(e spring) {
    }
}

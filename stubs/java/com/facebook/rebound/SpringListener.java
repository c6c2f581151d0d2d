/*
 * Stand-in for rebound's SpringListener, with its obfuscated method names: a = onSpringUpdate,
 * b = onSpringAtRest, c = onSpringActivate.
 */
package com.facebook.rebound;

public interface SpringListener {

    /** onSpringUpdate: the spring moved (read its value with c()). */
    void a(e spring);

    /** onSpringAtRest: the spring settled at its end value. */
    void b(e spring);

    /** onSpringActivate: the spring left rest and starts to move. */
    void c(e spring);
}

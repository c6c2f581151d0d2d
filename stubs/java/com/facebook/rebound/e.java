/*
 * Stand-in for rebound's Spring as its listeners see it, under the obfuscated name
 * com.facebook.rebound.e: c() = getCurrentValue, a() = destroy. Spring is the working class.
 */
package com.facebook.rebound;

public abstract class e {

    /** getCurrentValue */
    public abstract double c();

    /** destroy */
    public abstract void a();
}

/*
 * Stand-in for an animation library's AnimatorSet under its obfuscated name com.a.a.c, over the
 * framework's android.animation.AnimatorSet: a(a_2) = play (its builder: a(a_2) = with,
 * b(a_2) = before), b(long) = setDuration.
 */
package com.a.a;

import android.animation.AnimatorSet;

public class c extends a_2 {

    private final AnimatorSet set;

    public c() {
        super(new AnimatorSet());
        set = (AnimatorSet) animator;
    }

    /** play */
    public Builder a(a_2 animation) {
        return new Builder(set.play(animation.animator));
    }

    /** setDuration */
    public c b(long duration) {
        set.setDuration(duration);
        return this;
    }

    /** AnimatorSet.Builder */
    public static class Builder {
        private final AnimatorSet.Builder builder;

        Builder(AnimatorSet.Builder builder) {
            this.builder = builder;
        }

        /** with */
        public Builder a(a_2 animation) {
            builder.with(animation.animator);
            return this;
        }

        /** before */
        public Builder b(a_2 animation) {
            builder.before(animation.animator);
            return this;
        }
    }
}

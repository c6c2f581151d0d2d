package com.uc.base.params;

import java.util.Random;

public class RandomUtil {
    private static final Random random = new Random();

    /**
     * A random int from min (inclusive) to max (exclusive).
     */
    public static int nextInt(int min, int max) {
        return min + random.nextInt(max - min);
    }
}

package com.elnorix.dorvivik.util;

import java.util.Random;

public class RandomUtils {

    private final static Random random = new Random();

    public static float randomFloatUpTo(float upTo) {
        return random.nextFloat() * upTo;
    }

    /**
     * Result lies in [from, to). The bounds may come in either order.
     */
    public static float randomFloatInRange(float from, float to) {
        if (from == to)
            return from;

        return from + random.nextFloat() * (to - from);
    }

    /**
     * max itself is never returned. If max is less than min, nextInt throws
     * IllegalArgumentException.
     */
    public static int randomIntInRange(int min, int max) {
        if (min == max)
            return min;

        return min + random.nextInt(max - min);
    }


}

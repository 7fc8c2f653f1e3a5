package com.elnorix.dorvivik.util;

import java.util.Random;

public class RandomUtils {

    private final static Random random = new Random();

    public static float randomFloatUpTo(float upTo) {
        return random.nextFloat() * upTo;
    }

    /**
     * Result lies in [one, two). The bounds may come in either order.
     */
    public static float randomFloatInRange(float one, float two) {
        if (one == two)
            return one;

        return one + random.nextFloat() * (two - one);
    }

    /**
     * two itself is never returned. If two is less than one, nextInt throws
     * IllegalArgumentException.
     */
    public static int randomIntInRange(int one, int two) {
        if (one == two)
            return one;

        return one + random.nextInt(two - one);
    }


}

package edu.talnotec.sautrela.util;

import java.util.Random;

/**
 * Source of the Random objects of the toolkit. While the common seed is not null, every new Random
 * starts from it, so random initialisations are always the same.
 */
public class RandomFactory {

    public static final Long DEFAULT_SEED = 0L;

    private static Long commonSeed = DEFAULT_SEED;

    /**
     * @param seed the common seed, or null for a fresh seed each time
     */
    public static void setCommonSeed(Long seed) {
        commonSeed = seed;
    }

    public static Random newRandom() {
        Long seed = commonSeed;
        return seed == null ? new Random() : new Random(seed);
    }
}

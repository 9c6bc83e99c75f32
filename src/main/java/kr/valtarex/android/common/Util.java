/*
 * Holds one Random, seeded from the clock at class load and shared by all callers.
 */
package kr.valtarex.android.common;

import java.util.Date;
import java.util.Random;

/**
 * 공용 유틸 모음
 */

public class Util {
    //Random Tools.
    private static Random rand;

    static {
        rand = new Random(new Date().getTime());
    }

    public static int getRandomNumber(int min, int max) {
        // Returns a value from min up to max - 1, and max must exceed min.
        return rand.nextInt(max - min) + min;
    }
}

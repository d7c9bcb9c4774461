package com.altenor.stepcount.utils;

import com.altenor.stepcount.Global;

public class StepsUtils {

    /** Stride in cm from the height in cm: about 0.415 of it for men, 0.413 for women. */
    public static int countStepStride(int height) {
        return Math.round(height * (Global.gender == 0 ? 0.413f : 0.415f));
    }
}

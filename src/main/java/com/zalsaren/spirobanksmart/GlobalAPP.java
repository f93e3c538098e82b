package com.zalsaren.spirobanksmart;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The rounding helper of the predicted-value sets. It is not the Application (the app has
 * MirApplication), so it does not depend on Android.
 */
public class GlobalAPP {

    /** Rounds half up to the given number of decimals, e.g. round(4.545, 2) = 4.55. */
    public static double round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}

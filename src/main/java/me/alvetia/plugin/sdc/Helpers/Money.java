package me.alvetia.plugin.sdc.Helpers;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding of amounts.
 */
public class Money {

    /** Rounds half up to the given decimal places: 2.675 to 2 places gives 2.68. */
    public static double round(Double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}

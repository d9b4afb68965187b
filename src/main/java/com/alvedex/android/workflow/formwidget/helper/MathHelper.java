/*
 * Rounds a double to a fixed number of decimals with HALF_UP and returns it as a plain string
 * without exponent notation.
 */
package com.alvedex.android.workflow.formwidget.helper;

import com.alvedex.android.libs.util.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathHelper {

    private static Logger logger = Logger.getLogger(MathHelper.class);

    public static String roundOff(double num, int decimalDigits) {
        String valueStr = null;

        try {
            // new BigDecimal(double) takes the exact binary value, so roundOff(1.125, 2) gives
            // "1.13", and a negative decimalDigits returns the full binary expansion; NaN or
            // infinity throw NumberFormatException and yield "0".
            BigDecimal bigDecimal = new BigDecimal(num);
            if (decimalDigits < 0) {
                valueStr = bigDecimal.toPlainString();
            } else {
                valueStr = bigDecimal.setScale(decimalDigits, RoundingMode.HALF_UP).toPlainString();
            }
        } catch (NumberFormatException e) {
            logger.e("invalid value:" + num);
            e.printStackTrace();
            valueStr = "0";
        }

        return valueStr;
    }
}

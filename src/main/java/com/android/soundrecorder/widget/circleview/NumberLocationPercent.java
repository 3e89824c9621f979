/*
 * Formats a percent value for the current locale: 45 becomes 0.45, shown with at least
 * minFractionDigits decimals.
 */
package com.android.soundrecorder.widget.circleview;

import java.text.NumberFormat;

public class NumberLocationPercent {
    public static String getPercentage(double fractionValue, int minFractionDigits) {
        NumberFormat pnf = NumberFormat.getPercentInstance();
        fractionValue = fractionValue / 100.00;
        pnf.setMinimumFractionDigits(minFractionDigits);
        return pnf.format(fractionValue);
    }
}

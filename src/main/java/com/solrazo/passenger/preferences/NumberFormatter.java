package com.solrazo.passenger.preferences;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberFormatter {
    private static final String[] SUFFIXES = {"", "K", "M"};
    private static final BigDecimal THOUSAND = new BigDecimal(1000);

    /**
     * Values under 1000, negatives included, come back unchanged. Larger values are divided by
     * 1000 up to the M suffix, keeping two decimals: 1500 gives "1.5K", 1234567 gives "1.23M",
     * 999999 rounds up to "1M", and billions stay in M.
     */
    public static String formatCompact(int value) {
        if (value < 1000) {
            return String.valueOf(value);
        }

        // calculate the scale
        int scaleIndex = 0;

        BigDecimal displayValue = new BigDecimal(value);
        displayValue = displayValue.setScale(2, RoundingMode.HALF_UP);

        while (displayValue.compareTo(THOUSAND) != -1 && scaleIndex < SUFFIXES.length - 1) {
            displayValue = displayValue.divide(THOUSAND, RoundingMode.HALF_UP);
            scaleIndex++;
        }

        return displayValue.stripTrailingZeros().toPlainString() + SUFFIXES[scaleIndex];
    }

    /**
     * Formats a floating-point monetary value to 2dp, with the given currency symbol prefix.
     * Eg. formatPrice(3.4, "S$") will produce "S$3.40".
     *
     * @param value the value to format
     * @param currencySymbol the currency symbol/prefix
     * @return the formatted value
     */
    public static String formatPrice(double value, String currencySymbol) {
        if (currencySymbol == null) {
            return null;
        }

        // The pattern has no leading zero, so 0.5 gives ".50". DecimalFormat rounds half-even and
        // uses the default locale's decimal separator.
        DecimalFormat df = new DecimalFormat("#.00");
        return currencySymbol + df.format(value);
    }
}

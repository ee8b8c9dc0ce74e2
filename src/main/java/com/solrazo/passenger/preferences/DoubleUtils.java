package com.solrazo.passenger.preferences;

public class DoubleUtils {

    /**
     * Allow equality check of doubles with NaN values
     *
     * @return true if both values are NaN or equal
     */
    public static boolean equalsWithNaN(double value1, double value2) {
        // Unlike ==, two NaN values count as equal here. 0.0 and -0.0 are also equal.
        return (Double.isNaN(value1) && Double.isNaN(value2)) || (value1 == value2);
    }

    /**
     * Compare two doubles, checking if their difference is less than or equal to epsilon.
     * If they are both NaN, returns true.
     *
     * @return true if value1 and value2 are within epsilon of each other, or both are NaN
     */
    public static boolean isWithinEpsilon(double value1, double value2, double epsilon) {
        // A single NaN never matches, because its difference compares false. With epsilon 0.1, the
        // values 1.0 and 1.05 match.
        return equalsWithNaN(value1, value2) || Math.abs(value2 - value1) <= epsilon;
    }
}

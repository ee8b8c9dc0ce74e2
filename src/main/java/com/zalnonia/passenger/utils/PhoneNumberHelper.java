package com.zalnonia.passenger.utils;

import com.google.b.a.g;
import com.google.b.a.h;
import com.google.b.a.j;
import com.solrazo.passenger.preferences.Logger;

public final class PhoneNumberHelper {
    private static final String CLASS_TAG = PhoneNumberHelper.class.getSimpleName();

    public static final h phoneNumberUtil = h.b();

    private PhoneNumberHelper() {
    }

    public static h getPhoneNumberUtil() {
        return phoneNumberUtil;
    }

    /**
     * False when the number can't be parsed for the given country code.
     */
    public static boolean isValidNumber(final int countryCode, String phoneNumber) {
        j.a_2 number = parseNumber(countryCode, phoneNumber);
        if (number == null) {
            return false;
        }
        return phoneNumberUtil.d(number);
    }

    public static boolean isPossibleNumber(final int countryCode, String phoneNumber) {
        j.a_2 number = parseNumber(countryCode, phoneNumber);
        if (number == null) {
            return false;
        }
        return phoneNumberUtil.b(number);
    }

    /**
     * Empty string when parsing fails; otherwise the parsed value in decimal.
     */
    public static String getNationalNumber(final int countryCode, String phoneNumber) {
        j.a_2 number = parseNumber(countryCode, phoneNumber);
        if (number == null) {
            return "";
        }

        return String.valueOf(number.b());
    }

    /**
     * Null for null input, for a code that maps to "ZZ" or no region, or when parsing throws.
     * Callers turn null into false or an empty string.
     */
    private static j.a_2 parseNumber(final Integer countryCode, String phoneNumber) {
        if (countryCode == null || phoneNumber == null) {
            return null;
        }

        final String strCountryCode = phoneNumberUtil.b(countryCode.intValue());

        // "ZZ" stands for an unknown region
        if (strCountryCode == null || "ZZ".equals(strCountryCode)) {
            return null;
        }

        try {
            // Every '+' is removed before parsing, so the number is read against the region from
            // countryCode.
            final j.a_2 number = phoneNumberUtil.a(phoneNumber.replace("+", ""), strCountryCode);

            return number;
        } catch (final g e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parse failures are logged and turned into an empty string, never rethrown.
     */
    public static String parseNationalNumber(final String phoneNumber) {
        String strNationalNumber;
        try {
            strNationalNumber = Long.toString(phoneNumberUtil.a(phoneNumber, "").b());
        } catch (final g e) {
            Logger.error(CLASS_TAG, "NumberParseException was thrown: " + e.toString());
            strNationalNumber = "";
        }

        return strNationalNumber;
    }

    /**
     * Parse failures give an empty string. Unlike parseNumber, the region from countryCode is used
     * without a "ZZ" check.
     */
    public static String formatInternational(final int countryCode, final String phoneNumber) {
        String strInternationalFormat;

        try {
            final String strRegion = phoneNumberUtil.b(countryCode);
            final j.a_2 pn = phoneNumberUtil.a(phoneNumber, strRegion);

            strInternationalFormat = PhoneNumberHelper.getPhoneNumberUtil().a(pn, h.a_2.INTERNATIONAL);
        } catch (final g e) {
            Logger.error(CLASS_TAG, "NumberParseException was thrown: " + e.toString());
            strInternationalFormat = "";
        }

        return strInternationalFormat;
    }
}

/*
 * Wraps the libphonenumber PhoneNumberUtil singleton to validate, normalise and format phone
 * numbers given as a numeric country calling code plus a number string. isValidNumber,
 * isPossibleNumber and getNationalNumber share parseNumber, which turns the calling code into a
 * region and reports every failure as null. Callers therefore get false or an empty string instead
 * of an exception. parseNationalNumber and formatInternational parse the number themselves and
 * also return an empty string on parse errors.
 */
package com.zalnonia.passenger.utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.solrazo.passenger.preferences.Logger;

public final class PhoneNumberHelper {
    private static final String CLASS_TAG = PhoneNumberHelper.class.getSimpleName();

    public static final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    private PhoneNumberHelper() {
    }

    public static PhoneNumberUtil getPhoneNumberUtil() {
        return phoneNumberUtil;
    }

    /**
     * Returns true only when the number parses for the code's region and libphonenumber accepts it
     * as a valid number; this check is stricter than isPossibleNumber.
     */
    public static boolean isValidNumber(final int countryCode, String phoneNumber) {
        Phonenumber.PhoneNumber number = parseNumber(countryCode, phoneNumber);
        if (number == null) {
            return false;
        }
        return phoneNumberUtil.isValidNumber(number);
    }

    /**
     * Checks only whether the number is plausible, mainly by length, so it can accept numbers that
     * isValidNumber rejects.
     */
    public static boolean isPossibleNumber(final int countryCode, String phoneNumber) {
        Phonenumber.PhoneNumber number = parseNumber(countryCode, phoneNumber);
        if (number == null) {
            return false;
        }
        return phoneNumberUtil.isPossibleNumber(number);
    }

    public static String getNationalNumber(final int countryCode, String phoneNumber) {
        Phonenumber.PhoneNumber number = parseNumber(countryCode, phoneNumber);
        if (number == null) {
            return "";
        }

        // Returns the digits of the parsed national number, a long, without the country calling
        // code.
        return String.valueOf(number.getNationalNumber());
    }

    /**
     * Returns null when either argument is null, when the calling code maps to no region, or when
     * parsing fails; the public callers treat null as an invalid number.
     */
    private static Phonenumber.PhoneNumber parseNumber(final Integer countryCode, String phoneNumber) {
        if (countryCode == null || phoneNumber == null) {
            return null;
        }

        final String strCountryCode = phoneNumberUtil.getRegionCodeForCountryCode(countryCode.intValue());

        // "ZZ" stands for an unknown region
        if (strCountryCode == null || "ZZ".equals(strCountryCode)) {
            return null;
        }

        try {
            // Every '+' is removed first, so the string is always parsed with the region derived
            // from countryCode as its default region.
            final Phonenumber.PhoneNumber number = phoneNumberUtil.parse(phoneNumber.replace("+", ""), strCountryCode);

            return number;
        } catch (final NumberParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String parseNationalNumber(final String phoneNumber) {
        String strNationalNumber;
        try {
            // With an empty default region, parsing succeeds only when the string carries its own
            // country code in international form, such as a leading '+'. Otherwise the
            // NumberParseException is logged and an empty string is returned.
            strNationalNumber = Long.toString(phoneNumberUtil.parse(phoneNumber, "").getNationalNumber());
        } catch (final NumberParseException e) {
            Logger.error(CLASS_TAG, "NumberParseException was thrown: " + e.toString());
            strNationalNumber = "";
        }

        return strNationalNumber;
    }

    public static String formatInternational(final int countryCode, final String phoneNumber) {
        String strInternationalFormat;

        try {
            // Unlike parseNumber, this method does not reject an unknown calling code: the
            // returned region goes straight to parse, and any failure shows up only as a caught
            // NumberParseException that yields an empty string.
            final String strRegion = phoneNumberUtil.getRegionCodeForCountryCode(countryCode);
            final Phonenumber.PhoneNumber pn = phoneNumberUtil.parse(phoneNumber, strRegion);

            strInternationalFormat = PhoneNumberHelper.getPhoneNumberUtil().format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (final NumberParseException e) {
            Logger.error(CLASS_TAG, "NumberParseException was thrown: " + e.toString());
            strInternationalFormat = "";
        }

        return strInternationalFormat;
    }
}

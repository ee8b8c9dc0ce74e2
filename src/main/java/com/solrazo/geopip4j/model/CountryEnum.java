/*
 * Supported countries keyed by two-letter code. UNKNOWN is the fallback, which GeoPIP4J and
 * GeoJSONUtils treat as having no data.
 */
package com.solrazo.geopip4j.model;

public enum CountryEnum {
    UNKNOWN("UNKNOWN"),
    INDONESIA("ID"),
    MALAYSIA("MY"),
    PHILIPPINES("PH"),
    SINGAPORE("SG"),
    THAILAND("TH"),
    VIETNAM("VN");

    /**
     * This code also names the bundled resource file, e.g. SG maps to SG.geojson, and it is the
     * key of the GeoJSONUtils cache.
     */
    private String countryCode;

    CountryEnum(String countryCode) {
        setCountryCode(countryCode);
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Enum constants are shared, so calling this changes lookups and file names for every caller
     * of that constant.
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * The match ignores case, so "my" gives MALAYSIA. Null, empty or unmatched codes give UNKNOWN,
     * and the literal "unknown" also matches UNKNOWN.
     */
    public static CountryEnum getFromCountryCode(String countryCode) {
        if ((countryCode == null) || (countryCode.length() == 0)) {
            return UNKNOWN;
        }

        CountryEnum[] countryEnumArray = CountryEnum.values();
        for (CountryEnum countryEnum : countryEnumArray) {
            if (countryEnum.getCountryCode().equalsIgnoreCase(countryCode)) {
                return countryEnum;
            }
        }

        return UNKNOWN;
    }

}

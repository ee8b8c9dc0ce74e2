/*
 * Pairs a display name with a code and sorts by the name alone, so a list of these can be sorted
 * for the picker.
 */
package com.zalnonia.passenger.register;

/**
 * One row of the country picker: the country's display name and its ISO code, ordered by name.
 */
public class CountryItem implements Comparable<CountryItem> {

    private final String name;
    private final String code;

    public CountryItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public int compareTo(CountryItem other) {
        // This is case-sensitive String order: "Zambia" sorts before "albania". Two items with the
        // same name compare equal whatever their codes.
        return name.compareTo(other.name);
    }
}

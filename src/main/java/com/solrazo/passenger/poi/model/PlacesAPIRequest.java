/*
 * Holds every parameter of one places query: the reference point, keyword, search type and mode,
 * result limits, sort order and language. Callers set what they need on a Builder and call build,
 * which copies the builder's values into final fields. equals and hashCode cover all nine fields,
 * so a request can be matched against an earlier one, such as the request carried back on a
 * response event.
 */
package com.solrazo.passenger.poi.model;

/**
 * One places query: the reference point plus what to look for and how many results to return.
 * Built only through {@link Builder}; instances are immutable.
 */
public class PlacesAPIRequest {

    /**
     * The reference coordinates are the only values the Builder constructor requires; every other
     * field keeps its Java default (0 or null) unless its builder method is called.
     */
    private final double refLatitude;
    private final double refLongitude;
    private final String keyword;
    private final int searchType;
    private final int searchMode;
    private final int resultLimit;
    private final int mfuLimit;
    private final int sortBy;
    private final String language;

    /**
     * Copies the builder's fields once, so later calls on the same Builder do not change a request
     * that has already been built.
     */
    private PlacesAPIRequest(Builder builder) {
        this.refLatitude = builder.refLatitude;
        this.refLongitude = builder.refLongitude;
        this.keyword = builder.keyword;
        this.searchType = builder.searchType;
        this.searchMode = builder.searchMode;
        this.resultLimit = builder.resultLimit;
        this.mfuLimit = builder.mfuLimit;
        this.sortBy = builder.sortBy;
        this.language = builder.language;
    }

    public double getRefLatitude() {
        return refLatitude;
    }

    public double getRefLongitude() {
        return refLongitude;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * 1 = pick-up, 2 = drop-off.
     */
    public int getSearchType() {
        return searchType;
    }

    public int getSearchMode() {
        return searchMode;
    }

    /**
     * Zero or less means the API's default limit.
     */
    public int getResultLimit() {
        return resultLimit;
    }

    /**
     * 1 = by distance, 2 = by both distance and relevance, anything else = server default.
     */
    public int getSortBy() {
        return sortBy;
    }

    /**
     * Null unless set; PlacesAPI then uses its default language.
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Two requests are equal when every parameter is, so a rebuilt request for the same search
     * matches the one whose results are shown.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlacesAPIRequest)) {
            return false;
        }
        PlacesAPIRequest other = (PlacesAPIRequest) o;
        // Double.compare, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0,
        // which matches how boxed Doubles hash below and keeps equals and hashCode consistent. The
        // two String fields may be null, so each is compared null-safely.
        return Double.compare(refLatitude, other.refLatitude) == 0
                && Double.compare(refLongitude, other.refLongitude) == 0
                && searchType == other.searchType
                && searchMode == other.searchMode
                && resultLimit == other.resultLimit
                && mfuLimit == other.mfuLimit
                && sortBy == other.sortBy
                && (keyword == null ? other.keyword == null : keyword.equals(other.keyword))
                && (language == null ? other.language == null : language.equals(other.language));
    }

    @Override
    public int hashCode() {
        // Boxes each field into an array and hashes it in order; a null keyword or language
        // contributes 0, and two requests that are equal above always get the same hash.
        return java.util.Arrays.hashCode(new Object[]{refLatitude, refLongitude, keyword, searchType, searchMode,
                resultLimit, mfuLimit, sortBy, language});
    }

    /**
     * Mutable collector for a PlacesAPIRequest; each setter returns this so calls can be chained,
     * and each call to build yields a new, independent request.
     */
    public static class Builder {
        private final double refLatitude;
        private final double refLongitude;
        private String keyword;
        private int searchType;
        private int searchMode;
        /**
         * Stays 0 unless set, which getResultLimit treats as the API's default limit; an unset
         * sortBy of 0 likewise means the server default.
         */
        private int resultLimit;
        private int mfuLimit;
        private int sortBy;
        private String language;

        public Builder(double refLatitude, double refLongitude) {
            this.refLatitude = refLatitude;
            this.refLongitude = refLongitude;
        }

        public Builder keyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public Builder searchType(int searchType) {
            this.searchType = searchType;
            return this;
        }

        public Builder searchMode(int searchMode) {
            this.searchMode = searchMode;
            return this;
        }

        public Builder resultLimit(int resultLimit) {
            this.resultLimit = resultLimit;
            return this;
        }

        public Builder mfuLimit(int mfuLimit) {
            this.mfuLimit = mfuLimit;
            return this;
        }

        public Builder sortBy(int sortBy) {
            this.sortBy = sortBy;
            return this;
        }

        public PlacesAPIRequest build() {
            return new PlacesAPIRequest(this);
        }
    }
}

/*
 * Top-level feature-configuration response whose Android field holds a Features object with one
 * config per feature. toJsonString and fromJsonString convert the whole object to and from a JSON
 * string. Each static helper takes such a string, parses it again in full and walks down to one
 * feature, returning null as soon as a level is missing. The list helpers also parse each
 * country's raw JSON into a typed object and repackage it as single-entry maps.
 */
package com.solrazo.passenger.rest.model.features;

import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.solrazo.passenger.preferences.GsonHolder;
import com.solrazo.passenger.rest.model.DefaultResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FeatureResponse extends DefaultResponse {

    /**
     * No SerializedName here, so the JSON key comes from the field name under the naming policy of
     * the shared Gson instance.
     */
    private Features Android;

    public final Features getAndroid() {
        return this.Android;
    }

    public String toJsonString() {
        // Passing the class explicitly makes Gson serialize by the declared type; the resulting
        // string can be handed back to fromJsonString or to the static helpers.
        return GsonHolder.getGson().toJson(this, FeatureResponse.class);
    }

    /**
     * Returns null when parsing throws JsonSyntaxException, so every static helper below must handle a null
     * response.
     */
    public static FeatureResponse fromJsonString(String jsonString) {
        FeatureResponse response = null;
        try {
            // Gson returns null for a null string, so that also yields null; only
            // JsonSyntaxException is caught, and other Gson exceptions propagate.
            response = GsonHolder.getGson().fromJson(jsonString, FeatureResponse.class);
        } catch (JsonSyntaxException e) {
            // ignore
        }
        return response;
    }

    public static AboutUrls getAboutUrls(String jsonString) {
        // Null when the string does not parse or has no Android block; otherwise the stored
        // AboutUrls, which may itself be null.
        FeatureResponse response = fromJsonString(jsonString);
        return response != null
                && response.getAndroid() != null ? response.getAndroid().getAboutUrls() : null;
    }

    public static PaxMinVersion getPaxMinVersion(String jsonString) {
        FeatureResponse response = fromJsonString(jsonString);
        // Same null chain as getAboutUrls, written as the inverted test.
        return response == null
                || response.getAndroid() == null ? null : response.getAndroid().getPaxMinVersion();
    }

    public static List<String> getSupportCards(String jsonString, String country) {
        List<String> supportCardTypes = null;
        FeatureResponse response = fromJsonString(jsonString);
        // country must be non-null, since isEmpty is called on it; an empty country returns null
        // without a lookup.
        if (response != null && response.getAndroid() != null && response.getAndroid().getSupportCard() != null && response.getAndroid().getSupportCard().getEnabledCountries() != null && !country.isEmpty()) {
            supportCardTypes = response.getAndroid().getSupportCard().getCountrySupportCard(country).getSupportCardType();
        }
        return supportCardTypes;
    }

    public static List<Map<String, SupportCall.CountrySupportCall>> getSupportCallCountries(String jsonString) {
        // Returns null only when the config is absent; when it exists but no country parses, the
        // result is an empty list.
        List<Map<String, SupportCall.CountrySupportCall>> callCountries = null;
        List<Map<String, JsonElement>> enabledCountries;
        FeatureResponse response = fromJsonString(jsonString);
        if (response != null && response.getAndroid() != null && response.getAndroid().getSupportCall() != null && response.getAndroid().getSupportCall().getEnabledCountries() != null) {
            enabledCountries = response.getAndroid().getSupportCall().getEnabledCountries();
            List<Map<String, SupportCall.CountrySupportCall>> callCountry = new ArrayList<>();
            // Each output map holds one country. Input maps that are empty, fail to parse or parse
            // to null are dropped, so [{A: good}, {B: bad JSON}, {}] yields [{A: parsed}].
            for (Map<String, JsonElement> map : enabledCountries) {
                // only the first entry of each map is read
                Iterator entry = map.entrySet().iterator();
                if (entry.hasNext()) {
                    Map.Entry<String, JsonElement> countryJson = (Map.Entry) entry.next();
                    try {
                        SupportCall.CountrySupportCall support = GsonHolder.getGson().fromJson(countryJson.getValue(), SupportCall.CountrySupportCall.class);
                        // Gson returns null for a JSON null value, which is skipped here.
                        if (support != null) {
                            Map<String, SupportCall.CountrySupportCall> countrySupport = new HashMap<>();
                            countrySupport.put(countryJson.getKey(), support);
                            callCountry.add(countrySupport);
                        }
                    } catch (JsonSyntaxException e) {
                    }
                }
            }
            callCountries = callCountry;
        }
        return callCountries;
    }

    public static FeatureReferral getFeatureReferral(String jsonString) {
        FeatureResponse response = fromJsonString(jsonString);
        return response != null && response.getAndroid() != null ? response.getAndroid().getFeatureReferral() : null;
    }

    /**
     * Unlike getSupportCallCountries, every entry of every map is read, so [{A: x, B: y}] yields
     * two single-entry maps in the map's iteration order.
     */
    public static List<Map<String, FailCard.CountryFailCard>> getFailCard(String jsonString) {
        List<Map<String, FailCard.CountryFailCard>> configs = null;
        FeatureResponse response = fromJsonString(jsonString);
        if (response != null && response.getAndroid() != null && response.getAndroid().getFailCard() != null && response.getAndroid().getFailCard().getEnabledCountries() != null) {
            List<Map<String, JsonElement>> enabledCountries = response.getAndroid().getFailCard().getEnabledCountries();
            // Allocated only once the config exists, giving the same null-versus-empty-list
            // distinction as getSupportCallCountries.
            configs = new ArrayList<>();
            for (Map<String, JsonElement> map : enabledCountries) {
                for (Map.Entry<String, JsonElement> countryJson : map.entrySet()) {
                    try {
                        FailCard.CountryFailCard failCard = GsonHolder.getGson().fromJson(countryJson.getValue(), FailCard.CountryFailCard.class);
                        if (failCard != null) {
                            Map<String, FailCard.CountryFailCard> countryFailCard = new HashMap<>();
                            countryFailCard.put(countryJson.getKey(), failCard);
                            configs.add(countryFailCard);
                        }
                    } catch (JsonSyntaxException e) {
                    }
                }
            }
        }
        return configs;
    }

    public static HitchRollout getFeatureHitchRollout(String jsonString) {
        FeatureResponse response = fromJsonString(jsonString);
        // Null when the string does not parse or lacks the Android block.
        return response != null && response.getAndroid() != null ? response.getAndroid().getHitchRollout() : null;
    }

    /**
     * Typed holder for each feature config; SerializedName fixes the JSON key for each field that
     * carries one.
     */
    public static final class Features {

        @SerializedName(value = "SupportCall")
        private SupportCall supportCall;

        @SerializedName(value = "PaxMinVersion")
        private PaxMinVersion paxMinVersion;

        @SerializedName(value = "AboutUrls")
        private AboutUrls aboutUrls;

        @SerializedName(value = "OfficeAddress")
        private OfficeAddress officeAddress;

        @SerializedName(value = "SupportCard")
        private SupportCard supportCard;

        @SerializedName(value = "FailCard")
        private FailCard failCard;

        /**
         * Has no SerializedName, so its key follows the field name, while the accessors call it
         * FeatureReferral.
         */
        private FeatureReferral invite;

        @SerializedName(value = "ETAAnimation")
        private ETAAnimation etaAnimation;

        @SerializedName(value = "hitchRollout")
        private HitchRollout hitchRollout;

        public final SupportCall getSupportCall() {
            return this.supportCall;
        }

        public final void setSupportCall(SupportCall call) {
            this.supportCall = call;
        }

        public final PaxMinVersion getPaxMinVersion() {
            return this.paxMinVersion;
        }

        public final void setPaxMinVersion(PaxMinVersion minVersion) {
            this.paxMinVersion = minVersion;
        }

        public final AboutUrls getAboutUrls() {
            return this.aboutUrls;
        }

        public final void setAboutUrls(AboutUrls urls) {
            this.aboutUrls = urls;
        }

        public final FeatureReferral getFeatureReferral() {
            return this.invite;
        }

        public final void setFeatureReferral(FeatureReferral invite) {
            this.invite = invite;
        }

        public OfficeAddress getOfficeAddress() {
            return officeAddress;
        }

        public void setOfficeAddress(OfficeAddress officeAddress) {
            this.officeAddress = officeAddress;
        }

        public ETAAnimation getEtaAnimation() {
            return etaAnimation;
        }

        public void setEtaAnimation(ETAAnimation etaAnimation) {
            this.etaAnimation = etaAnimation;
        }

        public FailCard getFailCard() {
            return failCard;
        }

        public void setFailCard(FailCard failCard) {
            this.failCard = failCard;
        }

        public void setSupportCard(SupportCard supportCard) {
            this.supportCard = supportCard;
        }

        public SupportCard getSupportCard() {
            return supportCard;
        }

        public HitchRollout getHitchRollout() {
            return hitchRollout;
        }

        public void setHitchRollout(HitchRollout hitchRollout) {
            this.hitchRollout = hitchRollout;
        }
    }
}

/*
 * Works out a country's rollout stage from feature config. Each raw JSON value in enabledCountries
 * is parsed as a list of Rollout records. The search stops at the first list holding a non-empty
 * stage for the given id. getRolloutType then returns that stage only if it equals one of the two
 * known constants.
 */
package com.solrazo.passenger.rest.model.features;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.solrazo.passenger.preferences.GsonHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HitchRollout extends EnabledCountries {

    /**
     * The only non-null values getRolloutType returns; any other stage string comes back as null.
     */
    public static final String HITCH_ROLLOUT_TYPE_PRELAUNCH = "prelaunch";
    public static final String HITCH_ROLLOUT_TYPE_FULL = "full";

    public HitchRollout() {
        super();
    }

    public String getRolloutType(String countryCode) {
        if (enabledCountries == null
                || enabledCountries.size() == 0
                || TextUtils.isEmpty(countryCode)) {
            return null;
        }

        String rollOutType = null;
        // Map keys are never compared with countryCode; the match is by the id field inside each
        // parsed list. For [{x: [{id: AA, rollout: full}]}] and code AA, the result is full.
        for (Map<String, JsonElement> map : enabledCountries) {
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonElement> countryJson = (Map.Entry) iterator.next();
                try {
                    // A fresh holder per entry has its list set before getRollOutType runs, since
                    // that method needs a non-null list.
                    CountryHitchRollout rollout = new CountryHitchRollout();
                    // The TypeToken carries the generic List element type, which a plain class
                    // literal cannot.
                    List<CountryHitchRollout.Rollout> rollouts = GsonHolder.getGson().fromJson(countryJson.getValue(), new TypeToken<List<CountryHitchRollout.Rollout>>() {}.getType());
                    if (rollouts != null) {
                        rollout.setRollouts(rollouts);
                        rollOutType = rollout.getRollOutType(countryCode);
                    }
                } catch (JsonSyntaxException e) {
                }
                // A non-empty result ends both loops, even an unrecognised stage such as beta,
                // which then yields null rather than letting later entries be tried.
                if (!TextUtils.isEmpty(rollOutType)) {
                    break;
                }
            }
            if (!TextUtils.isEmpty(rollOutType)) {
                break;
            }
        }
        // Calling equals on the constant copes with a null rollOutType.
        if (HITCH_ROLLOUT_TYPE_FULL.equals(rollOutType)) {
            return HITCH_ROLLOUT_TYPE_FULL;
        }
        if (HITCH_ROLLOUT_TYPE_PRELAUNCH.equals(rollOutType)) {
            return HITCH_ROLLOUT_TYPE_PRELAUNCH;
        }
        return null;
    }

    public static final class CountryHitchRollout {

        private List<Rollout> rollouts;

        public List<Rollout> getRollouts() {
            return rollouts;
        }

        public void setRollouts(List<Rollout> rollouts) {
            this.rollouts = rollouts;
        }

        @Override
        public String toString() {
            return GsonHolder.getGson().toJson(this);
        }

        /**
         * Returns the stage of the first non-null record whose id equals the argument; null for an
         * empty id or no match. Requires rollouts to be set.
         */
        public String getRollOutType(String id) {
            if (TextUtils.isEmpty(id)) {
                return null;
            }

            for (Rollout rollout : this.rollouts) {
                if (rollout != null && id.equals(rollout.getId())) {
                    return rollout.getRollout();
                }
            }
            return null;
        }

        public static final class Rollout {
            private String id;
            private String rollout;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getRollout() {
                return rollout;
            }

            public void setRollout(String rollout) {
                this.rollout = rollout;
            }
        }
    }
}

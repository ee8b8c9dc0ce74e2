/*
 * Holds two Gson instances, each created once when the class loads and then shared by every
 * caller. GSON writes null fields and uses custom deserializers for BigDecimal and three model
 * enums. PLAIN_GSON keeps Gson's defaults, so these types fall back to Gson's built-in handling
 * and null fields are left out of the output.
 */
package com.solrazo.passenger.preferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrazo.passenger.d.serializers.BigDecimalDeserializer;
import com.solrazo.passenger.d.serializers.BookingStateEnumDeserializer;
import com.solrazo.passenger.d.serializers.DriverStateEnumDeserializer;
import com.solrazo.passenger.d.serializers.ProfileActivationTypeDeserializer;
import com.solrazo.passenger.model.BookingStateEnum;
import com.solrazo.passenger.model.DriverStateEnum;
import com.solrazo.passenger.rest.model.profile.ProfileActivationType;

import java.math.BigDecimal;

public class GsonHolder {
    /**
     * serializeNulls makes null fields appear as JSON null instead of being omitted. Each
     * registered adapter applies wherever its type appears in a model, including nested fields.
     */
    private static final Gson GSON = new GsonBuilder()
                                                .serializeNulls()
                                                .registerTypeAdapter(BigDecimal.class, new BigDecimalDeserializer())
                                                .registerTypeAdapter(ProfileActivationType.class, new ProfileActivationTypeDeserializer())
                                                .registerTypeAdapter(DriverStateEnum.class, new DriverStateEnumDeserializer())
                                                .registerTypeAdapter(BookingStateEnum.class, new BookingStateEnumDeserializer())
                                                .create();

    /**
     * No adapters and no serializeNulls, so output and parsing can differ from GSON for the same
     * object.
     */
    private static final Gson PLAIN_GSON = new GsonBuilder().create();

    public static Gson getGson() {
        return GSON;
    }

    public static Gson getPlainGson() {
        return PLAIN_GSON;
    }
}

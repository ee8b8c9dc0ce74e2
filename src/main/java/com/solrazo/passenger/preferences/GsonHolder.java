package com.solrazo.passenger.preferences;

import com.google.a.k;
import com.google.a.q;
import com.solrazo.passenger.d.serializers.BigDecimalDeserializer;
import com.solrazo.passenger.d.serializers.BookingStateEnumDeserializer;
import com.solrazo.passenger.d.serializers.DriverStateEnumDeserializer;
import com.solrazo.passenger.d.serializers.ProfileActivationTypeDeserializer;

/**
 * Both instances are built once at class load and shared by all callers. GSON carries the four
 * custom deserializers; PLAIN_GSON has none, for use where they must not apply.
 */
public class GsonHolder {
    private static final k GSON = new q()
                                                .a()
                                                .a(BigDecimalDeserializer.class, new BigDecimalDeserializer())
                                                .a(ProfileActivationTypeDeserializer.class, new ProfileActivationTypeDeserializer())
                                                .a(DriverStateEnumDeserializer.class, new DriverStateEnumDeserializer())
                                                .a(BookingStateEnumDeserializer.class, new BookingStateEnumDeserializer())
                                                .c();

    private static final k PLAIN_GSON = new q().c();

    public static k getGson() {
        return GSON;
    }

    public static k getPlainGson() {
        return PLAIN_GSON;
    }
}

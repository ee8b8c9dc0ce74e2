/*
 * Gson adapter that maps a JSON value to a ProfileActivationType by reading it as a string and
 * passing it to ProfileActivationType.getProfileActivationType. deserialize only delegates to
 * parseProfileActivationType, so either method can be called directly.
 */
package com.solrazo.passenger.d.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.solrazo.passenger.rest.model.profile.ProfileActivationType;

import java.lang.reflect.Type;

public class ProfileActivationTypeDeserializer implements JsonDeserializer<ProfileActivationType> {

    @Override
    public ProfileActivationType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseProfileActivationType(json, typeOfT, context);
    }

    public ProfileActivationType parseProfileActivationType(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Only ClassCastException and IllegalStateException are turned into a JsonParseException
        // that carries the input text and the original message. Any other exception from
        // getAsString or the lookup propagates unchanged to the Gson caller.
        try {
            return ProfileActivationType.getProfileActivationType(json.getAsString());
        } catch (ClassCastException e) {
            throw new JsonParseException("Unparseable ProfileActivationType: " + json.getAsString() + " \nException: " + e.getMessage());
        } catch (IllegalStateException e) {
            throw new JsonParseException("Unparseable ProfileActivationType: " + json.getAsString() + " \nException:" + e.getMessage());
        }
    }
}

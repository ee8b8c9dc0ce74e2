/*
 * Gson adapter that maps a JSON value to a DriverStateEnum by reading it as a string and handing
 * it to DriverStateEnum.getByString. deserialize only delegates to parseDriverState, so either
 * method can be called directly.
 */
package com.solrazo.passenger.d.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.solrazo.passenger.model.DriverStateEnum;

import java.lang.reflect.Type;

public class DriverStateEnumDeserializer implements JsonDeserializer<DriverStateEnum> {

    @Override
    public DriverStateEnum deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseDriverState(json, typeOfT, context);
    }

    public DriverStateEnum parseDriverState(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Only ClassCastException and IllegalStateException are rewrapped as JsonParseException,
        // carrying the input text and the original message. Any other exception from getAsString
        // or getByString propagates unchanged.
        try {
            return DriverStateEnum.getByString(json.getAsString());
        } catch (ClassCastException e) {
            throw new JsonParseException("Unparseable DriverStateEnum: " + json.getAsString() + " \nException: " + e.getMessage());
        } catch (IllegalStateException e) {
            throw new JsonParseException("Unparseable DriverStateEnum: " + json.getAsString() + " \nException:" + e.getMessage());
        }
    }
}

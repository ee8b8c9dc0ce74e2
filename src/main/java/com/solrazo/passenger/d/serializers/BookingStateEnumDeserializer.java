/*
 * Gson adapter that maps a JSON value to a BookingStateEnum by reading it as a string and handing
 * it to BookingStateEnum.getByString. deserialize only delegates to parseBookingState, so either
 * method can be called directly.
 */
package com.solrazo.passenger.d.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.solrazo.passenger.model.BookingStateEnum;

import java.lang.reflect.Type;

public class BookingStateEnumDeserializer implements JsonDeserializer<BookingStateEnum> {

    @Override
    public BookingStateEnum deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseBookingState(json, typeOfT, context);
    }

    public BookingStateEnum parseBookingState(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Only ClassCastException and IllegalStateException are rewrapped as JsonParseException,
        // carrying the input text and the original message. Any other exception from getAsString
        // or getByString propagates unchanged.
        try {
            return BookingStateEnum.getByString(json.getAsString());
        } catch (ClassCastException e) {
            throw new JsonParseException("Unparseable BookingStateEnum: " + json.getAsString() + " \nException: " + e.getMessage());
        } catch (IllegalStateException e) {
            throw new JsonParseException("Unparseable BookingStateEnum: " + json.getAsString() + " \nException:" + e.getMessage());
        }
    }
}

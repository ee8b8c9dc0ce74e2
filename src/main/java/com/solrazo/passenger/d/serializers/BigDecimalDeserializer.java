/*
 * Gson adapter that turns a JSON value into a BigDecimal by parsing its string form. deserialize
 * only delegates to parseBigDecimal, which reports text that is not a valid decimal as a
 * JsonParseException.
 */
package com.solrazo.passenger.d.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.math.BigDecimal;

public class BigDecimalDeserializer implements JsonDeserializer<BigDecimal> {

    @Override
    public BigDecimal deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        return parseBigDecimal(json, typeOfT, context);
    }

    public BigDecimal parseBigDecimal(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        BigDecimal value = null;
        try {
            if (json != null) {
                // BigDecimal(String) keeps the written scale, so "12.50" yields 12.50 with scale
                // 2.
                value = new BigDecimal(json.getAsString());
            }
        } catch (NumberFormatException e) {
            // handled below
        }

        // A NumberFormatException leaves value null, so input like "abc" ends here as a
        // JsonParseException that quotes the text.
        if (value != null) {
            return value;
        } else {
            throw new JsonParseException("Unparseable BigDecimal: " + json.getAsString());
        }
    }
}

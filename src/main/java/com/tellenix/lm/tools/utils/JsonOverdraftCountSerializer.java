/*
 * Writes an overdraft count held as text: the word "uncapped" and the empty string stay JSON
 * strings, and any other value goes through writeNumber as a bare numeric token, so "10" becomes
 * 10.
 */
package com.tellenix.lm.tools.utils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class JsonOverdraftCountSerializer extends JsonSerializer<String> {

    @Override
    public void serialize(String value, JsonGenerator jgen, SerializerProvider serializers)
        throws IOException {
        if ("uncapped".equals(value) || value.isEmpty()) {
            jgen.writeString(value);
        }
        else {
            jgen.writeNumber(value);
        }
    }
}

/*
 * Lets Spring MVC carry licensing PropertyMap messages as raw octet-stream bodies. Reading buffers
 * the whole body and parses it in one go, and writing sends the map's byte form unchanged.
 */
package com.tellenix.glservice;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.Record;

import java.io.IOException;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.util.StreamUtils;

/**
 * Reads and writes the binary licensing messages ({@link Record.PropertyMap}, framed as
 * {@link Record.PropertyMap#getBytes()} writes them) as {@code application/octet-stream} bodies of REST requests and
 * responses.
 */
public class CustomMessageConverter extends AbstractHttpMessageConverter<Record.PropertyMap> {

    public CustomMessageConverter() {
        super(MediaType.APPLICATION_OCTET_STREAM);
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        // Subclasses of PropertyMap are accepted too.
        return Record.PropertyMap.class.isAssignableFrom(clazz);
    }

    @Override
    protected Record.PropertyMap readInternal(Class<? extends Record.PropertyMap> clazz, HttpInputMessage input)
            throws IOException {
        try {
            // The full body is read into memory before parsing. A parse failure becomes
            // HttpMessageNotReadableException, which Spring MVC by default answers with 400.
            return new Record.PropertyMap(StreamUtils.copyToByteArray(input.getBody()));
        } catch (FlxException e) {
            throw new HttpMessageNotReadableException(e.getMessage(), e, input);
        }
    }

    @Override
    protected void writeInternal(Record.PropertyMap message, HttpOutputMessage output) throws IOException {
        output.getBody().write(message.getBytes());
    }
}

/*
 * Configures Jackson for the REST API. A module writes licensing Timestamps through the same date
 * path as java.util.Date and reads them back as milliseconds. Java time types are added, nulls are
 * left out, and unknown properties are ignored. Once Spring hands over the context,
 * annotation-named handlers are built by the bean factory.
 */
package com.tellenix.glservice;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.DateDeserializers;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.binary.Timestamp;

import java.io.IOException;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.http.converter.json.SpringHandlerInstantiator;

/**
 * The Jackson mapper of the REST API (beans "objectMapper" and "converterObjectMapper"): dates and licensing
 * {@link Timestamp}s as ISO date strings (the form the API documentation gives them), no null fields, unknown
 * properties ignored. Serializers and deserializers named in annotations are created as beans, so they get their
 * dependencies injected.
 */
public class RestObjectMapper extends ObjectMapper implements ApplicationContextAware {
    private static final long serialVersionUID = 1L;

    public RestObjectMapper() {
        SimpleModule timestamps = new SimpleModule("timestamps");
        timestamps.addSerializer(Timestamp.class, new JsonSerializer<Timestamp>() {
            @Override
            public void serialize(Timestamp value, JsonGenerator gen, SerializerProvider provider)
                    throws IOException {
                // Serializing through the provider's date method applies the mapper's date
                // settings. With WRITE_DATES_AS_TIMESTAMPS disabled, that produces ISO text rather
                // than epoch numbers.
                provider.defaultSerializeDateValue(value.toDate(), gen);
            }
        });
        timestamps.addDeserializer(Timestamp.class, new JsonDeserializer<Timestamp>() {
            @Override
            public Timestamp deserialize(JsonParser parser, DeserializationContext context) throws IOException {
                // Accepts whatever Jackson's Date deserializer takes, text or epoch numbers. It
                // then wraps the epoch milliseconds tagged as milliseconds, so the value
                // round-trips with serialize.
                return new Timestamp(DateDeserializers.DateDeserializer.instance.deserialize(parser, context)
                        .getTime(), PropTimeUnits.MILLISECONDS);
            }
        });
        registerModule(timestamps);
        // Adds support for java.time types, which the Timestamp module does not cover.
        registerModule(new JavaTimeModule());
        disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        // Until this runs, Jackson creates annotated serializers and deserializers by reflection,
        // without injection.
        setHandlerInstantiator(new SpringHandlerInstantiator(context.getAutowireCapableBeanFactory()));
    }
}

/*
 * Registers a persistence configuration bean and two separate RestObjectMapper instances, each
 * created only after the persistence configuration bean exists.
 */
package com.tellenix.glservice;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellenix.glservice.jconfig.PersistenceConfiguration;
import com.tellenix.glservice.rest.DefaultPersistenceConfiguration;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Primary;

@Configuration
public class ObjectMapperConfiguration {

    @Bean(name = "persistenceConfiguration")
    public PersistenceConfiguration persistenceConfiguration() {

        return new DefaultPersistenceConfiguration();
    }

    /**
     * Marked primary so that unqualified ObjectMapper injection points receive this instance
     * rather than the converter one.
     */
    @Bean(name = "objectMapper")
    @Primary
    @DependsOn({"persistenceConfiguration"})
    public ObjectMapper objectMapper() {
        return new RestObjectMapper();
    }

    /**
     * Injection points get this separate instance only by asking for the converterMapper qualifier
     * or this bean name.
     */
    @Bean(name = "converterObjectMapper")
    @Qualifier("converterMapper")
    @DependsOn({"persistenceConfiguration"})
    public ObjectMapper secondaryObjectMapper() {
        return new RestObjectMapper();
    }

}

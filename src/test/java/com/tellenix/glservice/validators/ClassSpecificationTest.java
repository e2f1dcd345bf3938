/*
 * Checks the @ClassSpecification constraint through the default Bean Validation provider: a field
 * naming a loadable class, or left null, passes, while an unloadable name yields exactly one
 * violation.
 */
package com.tellenix.glservice.validators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.jupiter.api.Test;

class ClassSpecificationTest {

    /**
     * Minimal holder whose single annotated field is what the validator inspects.
     */
    static class Settings {
        @ClassSpecification
        String driverClassName;

        Settings(String driverClassName) {
            this.driverClassName = driverClassName;
        }
    }

    @Test
    void acceptsOnlyLoadableClassNames() {
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
        assertEquals(0, validator.validate(new Settings("java.sql.Driver")).size());
        assertEquals(0, validator.validate(new Settings(null)).size());
        assertEquals(1, validator.validate(new Settings("org.example.NoSuchDriver")).size());
    }
}

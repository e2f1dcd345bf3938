/*
 * Checks that a string names a loadable class. Blank values pass, and any other name is trimmed
 * and looked up without being initialised.
 */
package com.tellenix.glservice.validators;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Checks a {@link ClassSpecification}: the class must be found by the context class loader.
 */
public class ClassSpecificationValidator implements ConstraintValidator<ClassSpecification, String> {

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        if (value == null || value.isBlank()) {
            return true;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Falls back to the loader of this class when the thread has no context loader set.
        if (loader == null) {
            loader = ClassSpecificationValidator.class.getClassLoader();
        }
        try {
            // Passing false resolves the name without running its static initialisers.
            Class.forName(value.trim(), false, loader);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            // LinkageError covers a class that is found but cannot be linked.
            return false;
        }
    }
}

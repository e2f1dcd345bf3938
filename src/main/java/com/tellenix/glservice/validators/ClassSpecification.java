package com.tellenix.glservice.validators;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The annotated string must name a class that can be loaded (e.g. a JDBC driver). A null or blank value is
 * left to {@code @NotBlank}.
 */
@Documented
@Constraint(validatedBy = ClassSpecificationValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ClassSpecification {

    // The message shows the rejected string through the ${validatedValue} expression.
    String message() default "no class named ${validatedValue} can be loaded";

    // groups and payload are required members of every Bean Validation constraint annotation.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}

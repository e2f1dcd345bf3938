package com.tellenix.glservice.db;

import org.springframework.transaction.annotation.Propagation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that runs in a licensing transaction; the transaction advisor applies it.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface LicensingTransaction {

    /** @return true if the transaction only reads */
    boolean readOnly() default false;

    /**
     * REQUIRED joins a running transaction or, with none, starts one.
     */
    Propagation propagation() default Propagation.REQUIRED;

    /** @return the priority of the transaction, higher goes first when the database is busy */
    int priority() default 0;
}

/*
 * Wraps an advised call in a programmatic Spring transaction when the most specific target method
 * carries the licensing transaction annotation. invoke looks the annotation up, builds a
 * transaction definition from it, and brackets proceed() between getTransaction and either commit
 * or rollback. The transaction manager must be injected before the first annotated call.
 */
package com.tellenix.glservice.interceptors;

import com.tellenix.glservice.db.LicensingTransaction;
import com.tellenix.glservice.logging.FormatLogger;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.util.ClassUtils;

/**
 * Advice of the transaction advisor: runs a method marked {@link LicensingTransaction} in a transaction with the
 * annotation's propagation and read-only flag. The transaction is committed when the method returns and rolled back
 * when it throws anything. Methods without the annotation run as they are.
 */
public class LicensingTransactionInterceptor implements MethodInterceptor {
    private static final FormatLogger log = FormatLogger.getLogger(LicensingTransactionInterceptor.class);

    private PlatformTransactionManager transactionManager;

    @Autowired
    public void setTransactionManager(@Lazy PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // With no target object, the target class stays null and the invoked method is used as it
        // is.
        Class<?> targetClass = invocation.getThis() == null ? null : AopUtils.getTargetClass(invocation.getThis());
        Method method = AopUtils.getMostSpecificMethod(invocation.getMethod(), targetClass);
        // Resolving to the implementation's method first lets an annotation on the class's own
        // method be found when the call arrives through an interface method.
        LicensingTransaction tx = AnnotatedElementUtils.findMergedAnnotation(method, LicensingTransaction.class);
        if (tx == null) {
            return invocation.proceed();
        }
        DefaultTransactionDefinition definition = new DefaultTransactionDefinition(tx.propagation().value());
        definition.setReadOnly(tx.readOnly());
        // The name joins the target class and method, e.g. "SomeService.save", and is also used in
        // the rollback error log.
        definition.setName(ClassUtils.getQualifiedMethodName(method, targetClass));
        log.fmtTrace("Licensing transaction {0} (priority {1})", definition.getName(), tx.priority());

        TransactionStatus status = transactionManager.getTransaction(definition);
        Object result;
        try {
            result = invocation.proceed();
        } catch (Throwable t) {
            try {
                transactionManager.rollback(status);
            } catch (RuntimeException | Error e) {
                // A failed rollback is attached to the original throwable, so the caller still
                // sees the method's own failure.
                log.error("Rollback of " + definition.getName() + " failed", e);
                t.addSuppressed(e);
            }
            throw t;
        }
        // Commit sits outside the try, so a failing commit propagates without a rollback attempt
        // here.
        transactionManager.commit(status);
        return result;
    }
}

/*
 * Drives LicensingTransactionInterceptor through a Spring AOP class proxy around a small service
 * whose methods each show one case: an annotated method that returns, an annotated method that
 * throws, and a plain method. A mocked transaction manager records which TransactionDefinition was
 * requested and whether the status was committed or rolled back.
 */
package com.tellenix.glservice.interceptors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.tellenix.glservice.db.LicensingTransaction;
import com.tellenix.lm.FlxException;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.support.SimpleTransactionStatus;

class LicensingTransactionInterceptorTest {

    /**
     * read carries non-default attributes so the test can see them copied into the transaction
     * definition.
     */
    public static class Service {
        @LicensingTransaction(readOnly = true, propagation = Propagation.NEVER)
        public String read() {
            return "read";
        }

        @LicensingTransaction
        public void fail() throws FlxException {
            throw new FlxException("failed");
        }

        public String plain() {
            return "plain";
        }
    }

    private final PlatformTransactionManager manager = mock(PlatformTransactionManager.class);
    /**
     * The same status object is handed out for every transaction, so commit and rollback can be
     * checked against it.
     */
    private final TransactionStatus status = new SimpleTransactionStatus();

    private Service proxy() {
        when(manager.getTransaction(any())).thenReturn(status);
        LicensingTransactionInterceptor interceptor = new LicensingTransactionInterceptor();
        interceptor.setTransactionManager(manager);
        ProxyFactory factory = new ProxyFactory(new Service());
        // Service implements no interface, so a class-based proxy is needed for the cast to
        // Service.
        factory.setProxyTargetClass(true);
        factory.addAdvice(interceptor);
        return (Service) factory.getProxy();
    }

    @Test
    void runsAnnotatedMethodsInATransactionAsTheAnnotationSays() {
        assertEquals("read", proxy().read());
        ArgumentCaptor<TransactionDefinition> definition = ArgumentCaptor.forClass(TransactionDefinition.class);
        verify(manager).getTransaction(definition.capture());
        assertTrue(definition.getValue().isReadOnly());
        assertEquals(TransactionDefinition.PROPAGATION_NEVER, definition.getValue().getPropagationBehavior());
        // The transaction is named after the method, ending in the class's simple name and the
        // method name.
        assertTrue(definition.getValue().getName().endsWith("Service.read"));
        verify(manager).commit(status);
        verify(manager, never()).rollback(any());
    }

    @Test
    void rollsBackAndRethrowsWhenTheMethodThrows() {
        Service service = proxy();
        FlxException e = assertThrows(FlxException.class, service::fail);
        // The method's own exception reaches the caller after the rollback, with its key "failed"
        // intact.
        assertEquals("failed", e.getKey());
        verify(manager).rollback(status);
        verify(manager, never()).commit(any());
    }

    @Test
    void leavesMethodsWithoutTheAnnotationAlone() {
        // The same string comes back and no transaction is requested at all.
        assertSame("plain", proxy().plain());
        verify(manager, never()).getTransaction(any());
    }
}

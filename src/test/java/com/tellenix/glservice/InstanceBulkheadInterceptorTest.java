/*
 * Checks that InstanceBulkheadInterceptor, placed in front of a plain class by a Spring AOP proxy,
 * refuses a call for a server instance once every one of the InstanceBulkhead.MAX_CONCURRENT_CALLS
 * slots for that instance's id is held. A refused call never reaches the target. Instances are
 * told apart by getServerInstanceId, so other ids still get through, and a slot taken for a call
 * is given back when the call returns.
 */
package com.tellenix.glservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.tellenix.glservice.exceptions.ServiceBusyException;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.FlxException;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.web.server.ResponseStatusException;

class InstanceBulkheadInterceptorTest {

    /**
     * Target whose calls counter records each invocation that gets through; serve declares
     * FlxException and report declares nothing, so the two show how a refusal depends on the
     * method's signature.
     */
    public static class Service {
        final AtomicInteger calls = new AtomicInteger();

        public String serve(GlsServerInstance instance) throws FlxException {
            calls.incrementAndGet();
            return instance.getServerInstanceId();
        }

        public void report(GlsServerInstance instance) {
            calls.incrementAndGet();
        }
    }

    private static GlsServerInstance instance(String id) {
        GlsServerInstance instance = mock(GlsServerInstance.class);
        when(instance.getServerInstanceId()).thenReturn(id);
        return instance;
    }

    @Test
    void refusesCallsForAnInstanceWhoseCallsAreAllTaken() throws FlxException {
        InstanceBulkhead bulkhead = new InstanceBulkhead();
        InstanceBulkheadInterceptor interceptor = new InstanceBulkheadInterceptor();
        interceptor.setBulkhead(bulkhead);
        Service target = new Service();
        ProxyFactory factory = new ProxyFactory(target);
        // Service implements no interface, so the proxy must subclass it; the class and its
        // methods must stay non-final.
        factory.setProxyTargetClass(true);
        factory.addAdvice(interceptor);
        Service service = (Service) factory.getProxy();

        for (int i = 0; i < InstanceBulkhead.MAX_CONCURRENT_CALLS; i++) {
            assertTrue(bulkhead.tryEnter("A"));
        }
        GlsServerInstance a = instance("A");
        // serve gets ServiceBusyException, while report gets a ResponseStatusException carrying
        // 503.
        assertThrows(ServiceBusyException.class, () -> service.serve(a));
        assertEquals(503, assertThrows(ResponseStatusException.class, () -> service.report(a)).getRawStatusCode());
        assertEquals(0, target.calls.get());
        assertEquals("B", service.serve(instance("B")));

        bulkhead.leave("A");
        // Two calls in a row succeed with one slot free, so each proxied call gives its slot back;
        // tryEnter then takes that slot and the next tryEnter fails.
        assertEquals("A", service.serve(instance("A")));
        assertEquals("A", service.serve(instance("A")));
        assertTrue(bulkhead.tryEnter("A"));
        assertFalse(bulkhead.tryEnter("A"));
    }
}

/*
 * Checks that UnsupportedVerbFilter answers any method it does not serve with 405 and an Allow
 * header listing the served ones, without passing the request on, and lets a served method through
 * untouched.
 */
package com.tellenix.glservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class UnsupportedVerbFilterTest {

    /**
     * Returns the chain so the caller can tell whether the filter passed the request on:
     * MockFilterChain holds a request only after it has been invoked.
     */
    private MockFilterChain filter(String method, MockHttpServletResponse response) throws Exception {
        MockFilterChain chain = new MockFilterChain();
        new UnsupportedVerbFilter().doFilter(new MockHttpServletRequest(method, "/api/1.0/instances"), response, chain);
        return chain;
    }

    @Test
    void refusesVerbsTheServerDoesNotServe() throws Exception {
        for (String verb : new String[] {"TRACE", "CONNECT", "PROPFIND"}) {
            MockHttpServletResponse response = new MockHttpServletResponse();
            assertNull(filter(verb, response).getRequest(), verb);
            assertEquals(405, response.getStatus());
            assertEquals("GET, HEAD, POST, PUT, PATCH, DELETE, OPTIONS", response.getHeader("Allow"));
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        assertNotNull(filter("POST", response).getRequest());
        // A request that is passed through leaves the response at its default status of 200.
        assertEquals(200, response.getStatus());
    }
}

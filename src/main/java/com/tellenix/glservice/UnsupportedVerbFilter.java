/*
 * Checks each request's HTTP method against a fixed set of seven verbs before anything later in
 * the filter chain runs. A request with another method gets 405 with an Allow header and stops
 * here, and any other request passes on unchanged.
 */
package com.tellenix.glservice;

import com.tellenix.glservice.logging.FormatLogger;

import java.io.IOException;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Refuses with 405 (Method Not Allowed) the HTTP verbs the server does not serve, TRACE and CONNECT among them
 * (bean "unsupportedVerbFilter").
 */
public class UnsupportedVerbFilter extends OncePerRequestFilter {
    private static final FormatLogger log = FormatLogger.getLogger(UnsupportedVerbFilter.class);

    /**
     * Matching is case-sensitive, so a lower-case "get" is not in the set and is refused.
     */
    static final Set<String> SERVED_VERBS = Set.of("GET", "HEAD", "POST", "PUT", "PATCH", "DELETE", "OPTIONS");

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        if (!SERVED_VERBS.contains(request.getMethod())) {
            log.fmtDebug("Refused {0} {1}", request.getMethod(), request.getRequestURI());
            // The header text repeats the set by hand, so a verb added to SERVED_VERBS must be
            // added here too.
            response.setHeader(HttpHeaders.ALLOW, "GET, HEAD, POST, PUT, PATCH, DELETE, OPTIONS");
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            // Returning without calling the chain ends the request, so no later filter or handler
            // sees it.
            return;
        }
        chain.doFilter(request, response);
    }
}

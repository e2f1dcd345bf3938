package com.tellenix.glservice;

import com.tellenix.glservice.interfaces.configuration.ServerInstanceProvider;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.FormatLogger;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.HandlerMapping;

/**
 * Finds the server instance (the tenant) a REST request is for and keeps it in the request attribute
 * {@link #INSTANCE_ATTRIBUTE}, where {@link ServerInstanceArgumentResolver} takes it from. The instance is the one the
 * path variable {@value #INSTANCE_ID_VARIABLE} names (404 if there is none such) or, without that variable, the one
 * instance of a locally deployed server.
 */
public class TenantInterceptor implements HandlerInterceptor {
    private static final FormatLogger log = FormatLogger.getLogger(TenantInterceptor.class);

    /**
     * Prefixed with the class name so it cannot collide with other request attributes.
     */
    public static final String INSTANCE_ATTRIBUTE = TenantInterceptor.class.getName() + ".instance";
    static final String INSTANCE_ID_VARIABLE = "instanceId";

    private DbService dbService;
    private ServerInstanceProvider instanceProvider;

    @Autowired
    public void setDbService(DbService dbService) {
        this.dbService = dbService;
    }

    @Autowired(required = false)
    public void setInstanceProvider(ServerInstanceProvider instanceProvider) {
        this.instanceProvider = instanceProvider;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
            throws Exception {
        // Spring sets this attribute during handler mapping; it holds the path variables of the
        // matched pattern.
        @SuppressWarnings("unchecked")
        Map<String, String> variables =
                (Map<String, String>) request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);
        String instanceId = variables == null ? null : variables.get(INSTANCE_ID_VARIABLE);
        GlsServerInstance instance;
        if (instanceId != null) {
            instance = dbService.getServerInstance(instanceId);
            if (instance == null) {
                log.fmtDebug("No server instance {0} for {1}", instanceId, request.getRequestURI());
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                // Returning false stops the chain, so the handler never runs.
                return false;
            }
        } else if (instanceProvider != null) {
            // Reached only when the path has no instanceId. The provider is optional, and without
            // one the request passes with no attribute set.
            instance = instanceProvider.getSingleInstance();
        } else {
            return true;
        }
        // A provider that returns null leaves the attribute unset, yet the request still proceeds
        // and handlers get a null instance.
        if (instance != null) {
            request.setAttribute(INSTANCE_ATTRIBUTE, instance);
        }
        return true;
    }
}

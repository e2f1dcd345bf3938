package com.tellenix.glservice.interfaces.configuration;

import javax.servlet.ServletContext;

/**
 * Sets up the server's logging.
 */
public interface LoggingConfiguration {

    void setServletContext(ServletContext servletContext);

    /**
     * This applies the logging setup; the servlet context is given separately through
     * setServletContext.
     */
    void initializeLogging();
}

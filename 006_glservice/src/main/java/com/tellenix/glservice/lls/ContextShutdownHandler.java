package com.tellenix.glservice.lls;

import com.tellenix.glservice.interfaces.ShutdownHandler;
import com.tellenix.glservice.logging.FormatLogger;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Shuts the server down by closing its application context. The context is closed on a thread of its own: a
 * shutdown asked for while the context starts waits until the start has finished.
 */
public class ContextShutdownHandler implements ShutdownHandler, ApplicationContextAware {

    private static final FormatLogger logger = FormatLogger.getLogger(ContextShutdownHandler.class);

    private ConfigurableApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = (ConfigurableApplicationContext) applicationContext;
    }

    @Override
    public void initiateShutdown() {
        logger.warn("Shutting the server down");
        Thread closer = new Thread(context::close, "shutdown");
        closer.start();
    }
}

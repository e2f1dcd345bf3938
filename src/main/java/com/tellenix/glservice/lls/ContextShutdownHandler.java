package com.tellenix.glservice.lls;

import com.tellenix.glservice.interfaces.ShutdownHandler;
import com.tellenix.glservice.logging.FormatLogger;

import org.springframework.beans.BeansException;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Shuts the server down by closing its application context. A shutdown asked for while the server starts is done
 * when the start has finished (Boot's {@link ApplicationReadyEvent}), so the start returns a closed context; one
 * asked for later closes the context on a thread of its own.
 */
public class ContextShutdownHandler implements ShutdownHandler, ApplicationContextAware,
        ApplicationListener<ApplicationReadyEvent> {

    private static final FormatLogger logger = FormatLogger.getLogger(ContextShutdownHandler.class);

    private ConfigurableApplicationContext context;

    private boolean started;

    private boolean asked;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = (ConfigurableApplicationContext) applicationContext;
    }

    @Override
    public synchronized void initiateShutdown() {
        logger.warn("Shutting the server down");
        asked = true;
        // Before the ready event, the request is only recorded. Afterwards the close runs on its
        // own thread, so this call returns without waiting for it.
        if (started) {
            Thread closer = new Thread(context::close, "shutdown");
            closer.start();
        }
    }

    @Override
    public synchronized void onApplicationEvent(ApplicationReadyEvent event) {
        // Both methods are synchronized, so a request made during start is seen either here or in
        // initiateShutdown, and never lost.
        started = true;
        if (asked) {
            // Closing on the start thread means the start call returns an already closed context.
            context.close();
        }
    }
}

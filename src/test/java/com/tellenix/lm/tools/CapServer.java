/*
 * Lets tests start and stop the capability server more than once: start puts fresh stop and ready
 * latches in place before the server runs, and stop replaces them again after the server has
 * counted them down.
 */
package com.tellenix.lm.tools;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

/** Starts and stops capserverutil for tests of other packages; its one-shot latches are renewed each time. */
public final class CapServer
{
    private CapServer()
    {
    }

    private static void renewLatches() throws Exception
    {
        for (String name : new String[] { "stop", "ready" })
        {
            Field latch = CapabilityServerUtil.class.getDeclaredField(name);
            latch.setAccessible(true);
            latch.set(null, new CountDownLatch(1));
        }
    }

    public static boolean start(String... args) throws Exception
    {
        renewLatches();
        return CapabilityServerUtil.startServer(args);
    }

    public static void stop() throws Exception
    {
        CapabilityServerUtil.stopServer();
        renewLatches();
    }
}

/*
 * Looks up the server's host id lazily and caches it. The first call runs the precompiled host id
 * program and keeps the first address it returns, and later calls only read the cache. If
 * detection throws or finds nothing, the result is null and nothing is cached, so the next call
 * runs the program again.
 */
package com.tellenix.glservice.asc.serverhostids;

import com.tellenix.glservice.asc.Lua;
import com.tellenix.glservice.asc.Precompiled;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.serverhostids.LocallyDeployedServerHostids;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.HostId;

import java.util.concurrent.atomic.AtomicReference;

import org.luaj.vm2.LuaTable;

/**
 * Implementation of {@link LocallyDeployedServerHostids} with ASC integration: the server's host id is the first
 * hardware (ethernet) address the ASC program {@code get_host_ids} finds on this machine. It is looked up once.
 */
public class LocallyDeployedServerHostidsImpl implements LocallyDeployedServerHostids {

    private static final FormatLogger logger = FormatLogger.getLogger(LocallyDeployedServerHostidsImpl.class);

    private final AtomicReference<HostId> activeHostId = new AtomicReference<>();

    @Override
    public HostId activeServerHostId() {
        HostId hostId = activeHostId.get();
        if (hostId == null) {
            hostId = findHostId();
            if (hostId != null) {
                // When threads race, compareAndSet keeps whichever value was stored first. A
                // thread that loses the race drops its own result, and the read below returns the
                // winner's value.
                activeHostId.compareAndSet(null, hostId);
            }
        }
        return activeHostId.get();
    }

    private HostId findHostId() {
        try {
            Precompiled.Blob program = Precompiled.Blob.get_host_ids;
            LuaTable ids = new Lua().executeBytecode(Precompiled.getStream(program), program.name(), new Object[0])
                    .checktable();
            // Lua tables start at index 1, so get(1) is the first address the program found. An
            // empty table falls through to the warning and null.
            if (ids.length() > 0) {
                return HostId.newInstance(SharedConstants.HostIdType.ETHERNET, ids.get(1).tojstring());
            }
            logger.warn("No ethernet address found for the server host id");
        } catch (Exception e) {
            logger.error("Host id detection failed", e);
        }
        return null;
    }
}

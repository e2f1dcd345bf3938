package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropName;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Sets the device-id options of a client identity file, which the client code reads: the device id
 * types it may detect (RESTRICTED_ID_TYPES), those whose values it caches (CACHED_ID_TYPES) and for
 * how many seconds (CACHING_DURATION, 0 = no reset), and whether it accepts a response again
 * (RESPONSE_REPLAY).  The identity is read from one file and written, with its keys, to another.
 */
public class IdentityUpdateUtilAdaptor
{
    /** The device id type names the options take. */
    public static final Collection<String> supportedTypes = Collections.unmodifiableList(Arrays.asList(
        "mac", "mac_ecmc", "vmuuid", "flexid9", "flexid10", "ipv4", "ipv6", "ip_all", "user", "container_id", "all"));

    private final String inPath;
    private final String outPath;
    private boolean responseReplay;
    private ArrayList<String> restrictedTypes;
    private ArrayList<String> cachedTypes;
    private long cachingDuration;

    public IdentityUpdateUtilAdaptor(String inPath, String outPath)
    {
        this.inPath = inPath;
        this.outPath = outPath;
    }

    public void setResponseReplayFlag()
    {
        responseReplay = true;
    }

    /**
     * The list is held, not copied, so changes made before updateIdentityData are written.
     */
    public void setRestrictedDeviceIdTypes(ArrayList<String> types)
    {
        restrictedTypes = types;
    }

    public void setCachedDeviceIdTypes(ArrayList<String> types)
    {
        cachedTypes = types;
    }

    /**
     * Written only together with cached types; 0 means the cache is never reset.
     */
    public void setCachingDuration(long seconds)
    {
        cachingDuration = seconds;
    }

    /** Reads the client identity, sets the options given and writes the result. */
    public void updateIdentityData() throws IOException, FlxException
    {
        PublisherIdentityRecord identity = new PublisherIdentityRecord();
        try (InputStream in = new FileInputStream(inPath))
        {
            identity.parseAll(in);
        }
        // A non-client identity fails here, before the output file is opened or created.
        if (identity.getIdentityType() != PublisherIdentityRecord.IdentityType.Client)
            throw new FlxException("flxErr.identity.notClient", new Object[] { inPath });
        Record.PropertyMap props = identity.getPropertyMap();
        // The flag can only be turned on; when unset, any replay value already in the identity is
        // left as it is.
        if (responseReplay)
            props.setBooleanValue(PropName.RESPONSE_REPLAY, true);
        // Null keeps the identity's existing option; an empty list writes an empty array.
        if (restrictedTypes != null)
            props.setValue(PropName.RESTRICTED_ID_TYPES, restrictedTypes.toArray());
        if (cachedTypes != null)
        {
            props.setValue(PropName.CACHED_ID_TYPES, cachedTypes.toArray());
            // The duration is written only when cached types are given, so setting it on its own
            // has no effect.
            props.setLongValue(PropName.CACHING_DURATION, cachingDuration);
        }
        // The input is read and closed before the output is opened, which truncates it.
        try (OutputStream out = new FileOutputStream(outPath))
        {
            identity.write(out);
        }
    }
}

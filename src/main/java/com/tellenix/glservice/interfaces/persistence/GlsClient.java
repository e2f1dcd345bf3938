package com.tellenix.glservice.interfaces.persistence;

import com.tellenix.glservice.types.HostClass;
import com.tellenix.lm.SharedConstants.MachineType;
import com.tellenix.lm.SharedConstants.PropServedStatus;
import com.tellenix.lm.binary.Timestamp;

import java.util.Date;
import java.util.List;

/**
 * A client (device) served by a server instance.
 */
public interface GlsClient {

    Long getId();

    /**
     * Null means ClientExpiryTimerTask never expires this client.
     */
    Date getExpires();

    void setExpires(Date expires);

    Timestamp getUpdateTime();

    GlsHostid getHostid();

    /** @return the host id the client requested with */
    GlsHostid getRequestHostid();

    MachineType getMachineType();

    String getHostName();

    /** @return the host type, or null if not known */
    HostClass getHostType();

    byte[] getUuid();

    String getCorrelationId();

    /**
     * This is a boxed Boolean, so it can be null; check it before unboxing.
     */
    Boolean getConcurrentReturned();

    void setConcurrentReturned(Boolean returned);

    boolean getUndone();

    List<? extends GlsUsage> getUsages();

    /**
     * ClientExpiryTimerTask sets EXPIRED and skips clients already in that state.
     */
    PropServedStatus getServedStatus();

    void setServedStatus(PropServedStatus status);

    void setRequestMapping(GlsRequestMapping mapping);

    void setReservationUpdateTime(long time);
}

package com.tellenix.glservice.interfaces.persistence;

import com.tellenix.glservice.types.FeatureKind;
import com.tellenix.glservice.types.FeatureType;
import com.tellenix.lm.binary.Dictionary;

import java.util.Date;

/**
 * A licensed feature of a server instance.
 */
public interface GlsFeature {

    String getFeatureId();

    String getFeatureName();

    String getFeatureVersion();

    FeatureType getType();

    boolean isMetered();

    int getMeteredUndoInterval();

    boolean isMeteredReusable();

    /**
     * The count and the overdraft are separate values, as in ServedFeatureDetailsCollection.
     */
    long getFeatureCount();

    long getOverdraftCount();

    long getUsed();

    Date getExpiry();

    Date getIssued();

    Date getStarts();

    /** @return the end of the entitlement, or null */
    Date getEntitlementExpiration();

    /** @return the borrow interval in seconds, or null */
    Integer getBorrowInterval();

    /** @return the renew interval in seconds, or null */
    Integer getRenewInterval();

    String getIssuer();

    String getNotice();

    String getSerialNumber();

    String getVendor();

    String getVendorString();

    Dictionary getSelectorsDictionary();

    /**
     * Reserved counts are split into unassigned and assigned, and each is set on its own.
     */
    long getUnassignedReserved();

    void setUnassignedReserved(long count);

    long getAssignedReserved();

    void setAssignedReserved(long count);

    FeatureKind getFeatureKind();

    void setFeatureKind(FeatureKind kind);
}

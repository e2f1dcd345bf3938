/*
 * Static helpers that copy fields from the persistence interfaces (clients, features, usage and
 * server instances) into the generated WSDL beans that the endpoint returns. Dates become UTC
 * calendars through asSoapDate. The three feature converters share glsFeatureToSoapFeatureCommon
 * for the fields that every feature carries, then add their own count, expiry and metered fields.
 * asSoapClient assembles a device and decides which concurrent and metered usages to list under
 * it.
 */
package com.tellenix.glservice.webservices;

import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.persistence.GlsUsage;
import com.tellenix.glservice.wsdl.Device;
import com.tellenix.glservice.wsdl.Feature;
import com.tellenix.glservice.wsdl.Hostid;
import com.tellenix.glservice.wsdl.ServedFeatures;
import com.tellenix.glservice.wsdl.VirtualServerInstance;
import com.tellenix.lm.binary.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Conversion between internal representations and WSDL representations
 */
class WsdlConversions {
    /**
     * A null date maps to null, so optional dates stay absent. Otherwise the calendar holds the
     * same instant as the Date, expressed in UTC, so the zone of the output does not depend on the
     * JVM's default zone.
     */
    public static Calendar asSoapDate(Date d) {
        if (d == null) {
            return null;
        }
        GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        gc.setTimeInMillis(d.getTime());
        return gc;
    }

    /**
     * getIdentity is read only when names are requested, so identity names are copied only in that
     * case; the tenant id is sent as the publisher id.
     */
    public static VirtualServerInstance glsServerInstanceToSoapServerInstance(GlsServerInstance inst, boolean includeIdentity) {
        VirtualServerInstance soap = new VirtualServerInstance()
                .withEnterpriseId(inst.getEnterpriseId())
                .withLicInstanceId(inst.getServerInstanceId())
                .withPendingDeletion(inst.getPendingDeletion())
                .withPublisherId(inst.getTenantId())
                .withSiteName(inst.getSiteName())
                .withSuspended(inst.isSuspended());
        if (includeIdentity) {
            soap.withPublisherName(inst.getIdentity().getPublisherName())
                    .withIdentityName(inst.getIdentity().getIdentityName());
        }
        return soap;
    }

    /**
     * For usage held by a client, the count is the usage's use count, and the expiry comes from
     * the usage's own expiration time rather than from the feature's expiry.
     */
    private static Feature glsConcurrentFeatureToSoapFeature(GlsUsage usage) {
        Feature soapFeature = glsFeatureToSoapFeatureCommon(usage.getFeature());
        soapFeature.setCount(usage.getUseCount());
        soapFeature.setExpiry(asSoapDate(usage.getExpirationTime().toDate()));
        return soapFeature;
    }

    /**
     * For metered usage the count is again the usage's use count, but the expiry is the feature's
     * expiry, and the undo interval and reusable flag are always copied.
     */
    private static Feature glsMeteredFeatureToSoapFeature(GlsUsage usage) {
        GlsFeature f = usage.getFeature();
        Feature soapFeature = glsFeatureToSoapFeatureCommon(f);
        soapFeature.setMeteredUndoInterval(f.getMeteredUndoInterval());
        soapFeature.setMeteredReusable(f.isMeteredReusable());
        soapFeature.setCount(usage.getUseCount());
        soapFeature.setExpiry(asSoapDate(f.getExpiry()));
        return soapFeature;
    }

    /**
     * Used for a server instance's feature listing: count, overdraft and used come from the
     * feature itself, and the undo interval and reusable flag are set only for metered features.
     */
    public static Feature glsFeatureToSoapFeature(GlsFeature f) {
        Feature soapFeature = glsFeatureToSoapFeatureCommon(f);
        soapFeature.setType(f.getType());
        if(f.isMetered()) {
            soapFeature.setMeteredUndoInterval(f.getMeteredUndoInterval());
            soapFeature.setMeteredReusable(f.isMeteredReusable());
        }
        soapFeature.setCount(f.getFeatureCount());
        soapFeature.setOverdraft(f.getOverdraftCount());
        soapFeature.setUsed(f.getUsed());
        soapFeature.setExpiry(asSoapDate(f.getExpiry()));
        return soapFeature;
    }

    /**
     * Each optional value is set only when it is non-null, so a missing value leaves the bean's
     * field at its default. Name, vendor, version, feature id, type and overdraft are always
     * copied.
     */
    private static Feature glsFeatureToSoapFeatureCommon(GlsFeature f) {
        Feature soapFeature = new Feature();
        soapFeature.setType(f.getType());
        soapFeature.setOverdraft(f.getOverdraftCount());
        soapFeature.setFeatureId(f.getFeatureId());
        soapFeature.setIssued(asSoapDate(f.getIssued()));
        soapFeature.setStarts(asSoapDate(f.getStarts()));
        if (f.getEntitlementExpiration() != null) {
            soapFeature.setEntitlementExpiration(asSoapDate(f.getEntitlementExpiration()));
        }
        if (f.getBorrowInterval() != null) {
            soapFeature.setBorrowInterval(f.getBorrowInterval());
        }
        if (f.getRenewInterval() != null) {
            soapFeature.setRenewInterval(f.getRenewInterval());
        }
        if (f.getIssuer() != null) {
            soapFeature.setIssuer(f.getIssuer());
        }
        soapFeature.setName(f.getFeatureName());
        if (f.getNotice() != null) {
            soapFeature.setNotice(f.getNotice());
        }
        if (f.getSerialNumber() != null) {
            soapFeature.setSerialNumber(f.getSerialNumber());
        }
        soapFeature.setVendor(f.getVendor());
        if (f.getVendorString() != null) {
            soapFeature.setVendorString(f.getVendorString());
        }
        soapFeature.setVersion(f.getFeatureVersion());
        return soapFeature;
    }

    /**
     * The hostid and the update time are read through chained calls, so the client must have both;
     * the expiry may be null and then stays absent.
     */
    public static Device asSoapClient(GlsClient client, List<GlsUsage> concurrentUsage, List<GlsUsage> meteredUsage) {
        Device device = new Device();
        device.setExpiry(asSoapDate(client.getExpires()));
        device.setUpdateTime(asSoapDate(client.getUpdateTime().toDate()));
        device.setHostid(new Hostid().withHostidType(client.getHostid().getHostidType())
                .withHostidValue(client.getHostid().getHostidValue()));
        device.setMachineType(client.getMachineType());
        if (client.getHostName() != null) {
            device.setName(client.getHostName());
        }
        if (client.getHostType() != null) {
            device.setType(client.getHostType());
        }
        if (client.getUuid() != null) {
            // The stored uuid is passed through StringUtil.toUUID before it is sent.
            device.setUuid(StringUtil.toUUID(client.getUuid()));
        }
        if (client.getCorrelationId() != null) {
            device.setCorrelationId(client.getCorrelationId());
        }
        ServedFeatures served = new ServedFeatures();
        // Concurrent usages are listed only while the client has not returned them, and only when
        // their use count is positive; for example, of two usages with counts 0 and 2, only the
        // second appears.
        if (!client.getConcurrentReturned()) {
            for (GlsUsage u : concurrentUsage) {
                if (u.getUseCount() > 0) {
                    served.getServedFeature().add(glsConcurrentFeatureToSoapFeature(u));
                }
            }
        }
        // Metered usages are listed, whatever their count, unless the client's usage was undone.
        if (!client.getUndone()) {
            for (GlsUsage u : meteredUsage) {
                served.getServedFeature().add(glsMeteredFeatureToSoapFeature(u));
            }
        }
        // An empty list is never attached, so a device with nothing served leaves servedFeatures
        // unset instead of holding an empty list.
        if (!served.getServedFeature().isEmpty()) {
            device.setServedFeatures(served);
        }
        return device;
    }

}

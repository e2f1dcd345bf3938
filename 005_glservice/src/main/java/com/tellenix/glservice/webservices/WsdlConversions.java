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
    public static Calendar asSoapDate(Date d) {
        if (d == null) {
            return null;
        }
        GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        gc.setTimeInMillis(d.getTime());
        return gc;
    }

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

    private static Feature glsConcurrentFeatureToSoapFeature(GlsUsage cu) {
        Feature soapf = glsFeatureToSoapFeatureCommon(cu.getFeature());
        soapf.setCount(cu.getUseCount());
        soapf.setExpiry(asSoapDate(cu.getExpirationTime().toDate()));
        return soapf;
    }

    private static Feature glsMeteredFeatureToSoapFeature(GlsUsage mu) {
        GlsFeature f = mu.getFeature();
        Feature soapf = glsFeatureToSoapFeatureCommon(f);
        soapf.setMeteredUndoInterval(f.getMeteredUndoInterval());
        soapf.setMeteredReusable(f.isMeteredReusable());
        soapf.setCount(mu.getUseCount());
        soapf.setExpiry(asSoapDate(f.getExpiry()));
        return soapf;
    }

    public static Feature glsFeatureToSoapFeature(GlsFeature f) {
        Feature soapf = glsFeatureToSoapFeatureCommon(f);
        soapf.setType(f.getType());
        if(f.isMetered()) {
            soapf.setMeteredUndoInterval(f.getMeteredUndoInterval());
            soapf.setMeteredReusable(f.isMeteredReusable());
        }
        soapf.setCount(f.getFeatureCount());
        soapf.setOverdraft(f.getOverdraftCount());
        soapf.setUsed(f.getUsed());
        soapf.setExpiry(asSoapDate(f.getExpiry()));
        return soapf;
    }

    private static Feature glsFeatureToSoapFeatureCommon(GlsFeature f) {
        Feature soapf = new Feature();
        soapf.setType(f.getType());
        soapf.setOverdraft(f.getOverdraftCount());
        soapf.setFeatureId(f.getFeatureId());
        soapf.setIssued(asSoapDate(f.getIssued()));
        soapf.setStarts(asSoapDate(f.getStarts()));
        if (f.getEntitlementExpiration() != null) {
            soapf.setEntitlementExpiration(asSoapDate(f.getEntitlementExpiration()));
        }
        if (f.getBorrowInterval() != null) {
            soapf.setBorrowInterval(f.getBorrowInterval());
        }
        if (f.getRenewInterval() != null) {
            soapf.setRenewInterval(f.getRenewInterval());
        }
        if (f.getIssuer() != null) {
            soapf.setIssuer(f.getIssuer());
        }
        soapf.setName(f.getFeatureName());
        if (f.getNotice() != null) {
            soapf.setNotice(f.getNotice());
        }
        if (f.getSerialNumber() != null) {
            soapf.setSerialNumber(f.getSerialNumber());
        }
        soapf.setVendor(f.getVendor());
        if (f.getVendorString() != null) {
            soapf.setVendorString(f.getVendorString());
        }
        soapf.setVersion(f.getFeatureVersion());
        return soapf;
    }

    public static Device asSoapClient(GlsClient client, List<GlsUsage> concurrentUsage, List<GlsUsage> meteredUsage) {
        Device sdev = new Device();
        sdev.setExpiry(asSoapDate(client.getExpires()));
        sdev.setUpdateTime(asSoapDate(client.getUpdateTime().toDate()));
        sdev.setHostid(new Hostid().withHostidType(client.getHostid().getHostidType())
                .withHostidValue(client.getHostid().getHostidValue()));
        sdev.setMachineType(client.getMachineType());
        if (client.getHostName() != null) {
            sdev.setName(client.getHostName());
        }
        if (client.getHostType() != null) {
            sdev.setType(client.getHostType());
        }
        if (client.getUuid() != null) {
            sdev.setUuid(StringUtil.toUUID(client.getUuid()));
        }
        if (client.getCorrelationId() != null) {
            sdev.setCorrelationId(client.getCorrelationId());
        }
        ServedFeatures served = new ServedFeatures();
        if (!client.getConcurrentReturned()) {
            for (GlsUsage u : concurrentUsage) {
                if (u.getUseCount() > 0) {
                    served.getServedFeature().add(glsConcurrentFeatureToSoapFeature(u));
                }
            }
        }
        if (!client.getUndone()) {
            for (GlsUsage u : meteredUsage) {
                served.getServedFeature().add(glsMeteredFeatureToSoapFeature(u));
            }
        }
        if (!served.getServedFeature().isEmpty()) {
            sdev.setServedFeatures(served);
        }
        return sdev;
    }

}

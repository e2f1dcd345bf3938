/*
 * Maps a licensed feature row of a server instance to the GlsFeature view. Nullable dates are kept
 * as Long milliseconds and turned back into Date objects by the getters. The selectors text is
 * parsed into a new Dictionary on each call, and the use is summed over the slices each time it is
 * asked for. The constructor makes a concurrent feature, setLicenceTerms fills in its terms and
 * may make it metered, and update copies a received copy of the same feature onto this one.
 */
package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.types.FeatureKind;
import com.tellenix.glservice.types.FeatureType;
import com.tellenix.lm.binary.Dictionary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A licensed feature of a server instance. Its count is split among partitions (slices); its use is the sum of
 * theirs. Dates are stored in milliseconds (null = none); the selectors as lines {@code key=value}.
 */
@Entity
@Table(name = "gls_feature")
public class GlsFeatureEntity implements GlsFeature {

    /**
     * The database assigns it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * A required column, set by the constructor.
     */
    @ManyToOne
    @JoinColumn(name = "instance_id", nullable = false)
    private GlsServerInstanceEntity instance;

    /**
     * Required; update never changes it, so an updated row keeps its feature id.
     */
    @Column(name = "feature_id", nullable = false)
    private String featureId;

    @Column(name = "feature_name")
    private String featureName;

    @Column(name = "feature_version")
    private String featureVersion;

    /**
     * The constructor sets CONCURRENT; setLicenceTerms and update set it from the metered flag.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "feature_type", length = 16)
    private FeatureType type;

    /**
     * Starts as NORMAL_FEATURE, and update sets it back to that.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "feature_kind", length = 32)
    private FeatureKind featureKind = FeatureKind.NORMAL_FEATURE;

    @Column(name = "metered_undo_interval")
    private int meteredUndoInterval;

    @Column(name = "metered_reusable")
    private boolean meteredReusable;

    /**
     * The total count that is split among the slices; update replaces it with the received count.
     */
    @Column(name = "feature_count")
    private long featureCount;

    @Column(name = "overdraft_count")
    private long overdraftCount;

    /**
     * Null means no expiry, unlike the 0 that a client stores.
     */
    @Column(name = "expiry")
    private Long expiry;

    @Column(name = "issued")
    private Long issued;

    @Column(name = "starts")
    private Long starts;

    @Column(name = "entitlement_expiration")
    private Long entitlementExpiration;

    /**
     * Integer, so a missing value stays null in the column.
     */
    @Column(name = "borrow_interval")
    private Integer borrowInterval;

    @Column(name = "renew_interval")
    private Integer renewInterval;

    @Column(name = "issuer")
    private String issuer;

    @Column(name = "notice")
    private String notice;

    @Column(name = "serial_number")
    private String serialNumber;

    @Column(name = "vendor")
    private String vendor;

    @Column(name = "vendor_string")
    private String vendorString;

    /**
     * Text made of key=value lines, parsed by getSelectorsDictionary.
     */
    @Lob
    @Column(name = "selectors")
    private String selectors;

    /**
     * These reserved counts change only through their setters; update leaves them as they are.
     */
    @Column(name = "unassigned_reserved")
    private long unassignedReserved;

    @Column(name = "assigned_reserved")
    private long assignedReserved;

    /**
     * The inverse side, owned by the feature field of each slice; getUsed sums over whatever JPA
     * loads here.
     */
    @OneToMany(mappedBy = "feature")
    private List<GlsFeatureSliceEntity> slices = new ArrayList<>();

    /**
     * For JPA only.
     */
    protected GlsFeatureEntity() {
    }

    /**
     * A new concurrent feature of a server instance, as a peer or the back office reports it.
     *
     * @param expiry the expiry, or null for none
     */
    public GlsFeatureEntity(GlsServerInstance instance, String featureId, long featureCount, Date expiry) {
        // The instance must be a GlsServerInstanceEntity, or the cast fails.
        this.instance = (GlsServerInstanceEntity) instance;
        this.featureId = featureId;
        this.type = FeatureType.CONCURRENT;
        this.featureCount = featureCount;
        // Stored as milliseconds; null stays null.
        this.expiry = expiry == null ? null : expiry.getTime();
    }

    /**
     * Sets the terms of a licence feature besides its id, count and expiry.
     *
     * @param issued the issue day, or null
     * @param starts the start day, or null
     */
    public void setLicenceTerms(String featureName, String featureVersion, boolean metered, long overdraftCount,
            Date issued, Date starts, Integer borrowInterval, Integer renewInterval, String serialNumber,
            String vendor, String vendorString) {
        this.featureName = featureName;
        this.featureVersion = featureVersion;
        // Overwrites the type the constructor chose: CONCURRENT unless metered.
        this.type = metered ? FeatureType.METERED : FeatureType.CONCURRENT;
        this.overdraftCount = overdraftCount;
        // The dates become milliseconds, and null stays null.
        this.issued = millis(issued);
        this.starts = millis(starts);
        this.borrowInterval = borrowInterval;
        this.renewInterval = renewInterval;
        this.serialNumber = serialNumber;
        this.vendor = vendor;
        this.vendorString = vendorString;
    }

    /**
     * Takes the count, expiry and licence terms of the same feature received again, keeping its use; the feature
     * becomes a normal feature.
     */
    public void update(GlsFeatureEntity received) {
        // Issued and starts go through Date and back to the same milliseconds. Issuer, notice,
        // entitlement expiration, selectors, the metered undo settings, the reserved counts and
        // the slices are not copied, so they keep this feature's values.
        setLicenceTerms(received.featureName, received.featureVersion, received.isMetered(), received.overdraftCount,
                received.getIssued(), received.getStarts(), received.borrowInterval, received.renewInterval,
                received.serialNumber, received.vendor, received.vendorString);
        // Count and expiry are set after the terms, because setLicenceTerms does not touch them.
        featureCount = received.featureCount;
        expiry = received.expiry;
        // Any other kind, set earlier through setFeatureKind, is dropped here.
        featureKind = FeatureKind.NORMAL_FEATURE;
    }

    private static Long millis(Date date) {
        return date == null ? null : date.getTime();
    }

    private static Date date(Long millis) {
        return millis == null ? null : new Date(millis);
    }

    @Override
    public String getFeatureId() {
        return featureId;
    }

    @Override
    public String getFeatureName() {
        return featureName;
    }

    @Override
    public String getFeatureVersion() {
        return featureVersion;
    }

    @Override
    public FeatureType getType() {
        return type;
    }

    @Override
    public boolean isMetered() {
        // Derived from type alone, with no flag of its own.
        return type == FeatureType.METERED;
    }

    @Override
    public int getMeteredUndoInterval() {
        return meteredUndoInterval;
    }

    @Override
    public boolean isMeteredReusable() {
        return meteredReusable;
    }

    @Override
    public long getFeatureCount() {
        return featureCount;
    }

    @Override
    public long getOverdraftCount() {
        return overdraftCount;
    }

    @Override
    public long getUsed() {
        // Sums the slices on each call: slices using 3 and 4 give 7, and no slices give 0.
        long used = 0L;
        for (GlsFeatureSliceEntity slice : slices) {
            used += slice.getUsed();
        }
        return used;
    }

    @Override
    public Date getExpiry() {
        return date(expiry);
    }

    @Override
    public Date getIssued() {
        return date(issued);
    }

    @Override
    public Date getStarts() {
        return date(starts);
    }

    @Override
    public Date getEntitlementExpiration() {
        return date(entitlementExpiration);
    }

    @Override
    public Integer getBorrowInterval() {
        return borrowInterval;
    }

    @Override
    public Integer getRenewInterval() {
        return renewInterval;
    }

    @Override
    public String getIssuer() {
        return issuer;
    }

    @Override
    public String getNotice() {
        return notice;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String getVendor() {
        return vendor;
    }

    @Override
    public String getVendorString() {
        return vendorString;
    }

    @Override
    public Dictionary getSelectorsDictionary() {
        // A new Dictionary is built on each call, and it is empty when no selectors are stored.
        Dictionary dictionary = new Dictionary();
        if (selectors != null) {
            // The text is split on the newline character only, so a carriage return before each
            // line end stays at the end of the value.
            for (String line : selectors.split("\n")) {
                int equals = line.indexOf('=');
                // Lines with no '=' or starting with '=' are skipped. Only the first '=' splits
                // the line, so a=b=c gives key a and value b=c.
                if (equals > 0) {
                    dictionary.setStringValue(line.substring(0, equals), line.substring(equals + 1));
                }
            }
        }
        return dictionary;
    }

    @Override
    public long getUnassignedReserved() {
        return unassignedReserved;
    }

    @Override
    public void setUnassignedReserved(long count) {
        unassignedReserved = count;
    }

    @Override
    public long getAssignedReserved() {
        return assignedReserved;
    }

    @Override
    public void setAssignedReserved(long count) {
        assignedReserved = count;
    }

    @Override
    public FeatureKind getFeatureKind() {
        return featureKind;
    }

    @Override
    public void setFeatureKind(FeatureKind kind) {
        featureKind = kind;
    }

    @Override
    public String toString() {
        // A null name or version shows as null.
        return featureId + " " + featureName + " " + featureVersion;
    }
}

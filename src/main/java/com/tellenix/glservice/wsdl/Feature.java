/*
 * Carries one record of the "feature" schema type, whose twenty properties JAXB binds directly to
 * the fields in propOrder sequence. Eight are strings; the rest are a type converted through
 * Adapter6, two primitive long counters, an optional Long, four dateTime calendars, three optional
 * integers and an optional flag. Text form, equality and hashing are driven by jaxb2_commons
 * strategies. Each plain override passes the default JAXB strategy and a null locator to its
 * locator-taking variant, and all three variants visit the twenty fields in the same order. The
 * with-methods wrap the setters and return this, so a feature can be filled in by one chain of
 * calls.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.glservice.types.FeatureType;

import java.util.Calendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jvnet.jaxb2_commons.lang.Equals2;
import org.jvnet.jaxb2_commons.lang.EqualsStrategy2;
import org.jvnet.jaxb2_commons.lang.HashCode2;
import org.jvnet.jaxb2_commons.lang.HashCodeStrategy2;
import org.jvnet.jaxb2_commons.lang.JAXBEqualsStrategy;
import org.jvnet.jaxb2_commons.lang.JAXBHashCodeStrategy;
import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString2;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy2;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;
import org.jvnet.jaxb2_commons.locator.util.LocatorUtils;

/**
 * <p>Java class for feature complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "feature", propOrder = {
    "featureId",
    "name",
    "version",
    "vendor",
    "type",
    "count",
    "overdraft",
    "used",
    "expiry",
    "issued",
    "starts",
    "entitlementExpiration",
    "borrowInterval",
    "renewInterval",
    "meteredUndoInterval",
    "meteredReusable",
    "issuer",
    "notice",
    "serialNumber",
    "vendorString"
})
public class Feature
    implements Equals2, HashCode2, ToString2
{

    // Access is by field, so JAXB fills these fields directly on unmarshal and reads them directly
    // on marshal. Code placed in a getter or setter does not run during XML binding.
    protected String featureId;
    // Only name is marked required, so the schema demands a name element. Every other
    // reference-typed property may be absent and then stays null.
    @XmlElement(required = true)
    protected String name;
    // Like featureId, version and vendor are optional, so an absent element leaves them null and
    // their presence flag false.
    protected String version;
    protected String vendor;
    // The element is written as a string, and the conversion to and from the FeatureType held here
    // is done by Adapter6, not by this class.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(Adapter6.class)
    protected FeatureType type;
    // Primitive longs cannot be null, so count and overdraft are always marshalled. When their
    // elements are missing from input they keep the Java default of 0, so a count of 0 cannot be
    // told apart from an absent one.
    protected long count;
    protected long overdraft;
    // Unlike count, used is boxed, so a missing element leaves it null and callers that unbox it
    // must check for null first.
    protected Long used;
    // The dateTime schema type makes JAXB write these calendars as xs:dateTime text. The setters
    // keep the Calendar reference they are given, so later changes to that Calendar change this
    // feature too.
    @XmlSchemaType(name = "dateTime")
    protected Calendar expiry;
    @XmlSchemaType(name = "dateTime")
    protected Calendar issued;
    @XmlSchemaType(name = "dateTime")
    protected Calendar starts;
    @XmlSchemaType(name = "dateTime")
    protected Calendar entitlementExpiration;
    // The three intervals are boxed Integers; null means the element was absent, not zero.
    protected Integer borrowInterval;
    protected Integer renewInterval;
    protected Integer meteredUndoInterval;
    // The getter isMeteredReusable returns a Boolean that can be null. Using it directly in an if
    // or with ! throws NullPointerException when the element was absent.
    protected Boolean meteredReusable;
    protected String issuer;
    protected String notice;
    protected String serialNumber;
    protected String vendorString;

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String value) {
        this.featureId = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String value) {
        this.vendor = value;
    }

    // Returns the converted value as held, or null when no type was read or set.
    public FeatureType getType() {
        return type;
    }

    public void setType(FeatureType value) {
        this.type = value;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long value) {
        this.count = value;
    }

    public long getOverdraft() {
        return overdraft;
    }

    public void setOverdraft(long value) {
        this.overdraft = value;
    }

    public Long getUsed() {
        return used;
    }

    public void setUsed(Long value) {
        this.used = value;
    }

    // Returns the stored Calendar itself, so changes made to the returned object show up in this
    // feature's text, equality and hash.
    public Calendar getExpiry() {
        return expiry;
    }

    public void setExpiry(Calendar value) {
        this.expiry = value;
    }

    public Calendar getIssued() {
        return issued;
    }

    public void setIssued(Calendar value) {
        this.issued = value;
    }

    public Calendar getStarts() {
        return starts;
    }

    public void setStarts(Calendar value) {
        this.starts = value;
    }

    public Calendar getEntitlementExpiration() {
        return entitlementExpiration;
    }

    public void setEntitlementExpiration(Calendar value) {
        this.entitlementExpiration = value;
    }

    public Integer getBorrowInterval() {
        return borrowInterval;
    }

    public void setBorrowInterval(Integer value) {
        this.borrowInterval = value;
    }

    public Integer getRenewInterval() {
        return renewInterval;
    }

    public void setRenewInterval(Integer value) {
        this.renewInterval = value;
    }

    public Integer getMeteredUndoInterval() {
        return meteredUndoInterval;
    }

    public void setMeteredUndoInterval(Integer value) {
        this.meteredUndoInterval = value;
    }

    public Boolean isMeteredReusable() {
        return meteredReusable;
    }

    public void setMeteredReusable(Boolean value) {
        this.meteredReusable = value;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String value) {
        this.issuer = value;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String value) {
        this.notice = value;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }

    public String getVendorString() {
        return vendorString;
    }

    public void setVendorString(String value) {
        this.vendorString = value;
    }

    // Uses a null locator because the feature is printed on its own rather than as a property of a
    // parent object.
    @Override
    public String toString() {
        final ToStringStrategy2 strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps the field list in the strategy's start and end markers. It returns the same buffer, so
    // a parent's appendFields can pass its buffer in and keep appending.
    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Hands each of the twenty fields to the strategy in propOrder order, with a flag saying
    // whether it holds a value. Reference fields report null as unset, and the strategy decides
    // how an unset field is shown.
    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        {
            String theFeatureId;
            theFeatureId = this.getFeatureId();
            strategy.appendField(locator, this, "featureId", buffer, theFeatureId, (this.featureId!= null));
        }
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName, (this.name!= null));
        }
        {
            String theVersion;
            theVersion = this.getVersion();
            strategy.appendField(locator, this, "version", buffer, theVersion, (this.version!= null));
        }
        {
            String theVendor;
            theVendor = this.getVendor();
            strategy.appendField(locator, this, "vendor", buffer, theVendor, (this.vendor!= null));
        }
        {
            FeatureType theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType, (this.type!= null));
        }
        {
            long theCount;
            theCount = this.getCount();
            // The presence flag is fixed at true because a primitive always has a value, so a
            // count of 0 is printed like any other number.
            strategy.appendField(locator, this, "count", buffer, theCount, true);
        }
        {
            long theOverdraft;
            theOverdraft = this.getOverdraft();
            strategy.appendField(locator, this, "overdraft", buffer, theOverdraft, true);
        }
        {
            Long theUsed;
            theUsed = this.getUsed();
            // Here the flag comes from the field, so a null used is reported as unset rather than
            // printed as a number.
            strategy.appendField(locator, this, "used", buffer, theUsed, (this.used!= null));
        }
        {
            Calendar theExpiry;
            theExpiry = this.getExpiry();
            strategy.appendField(locator, this, "expiry", buffer, theExpiry, (this.expiry!= null));
        }
        {
            Calendar theIssued;
            theIssued = this.getIssued();
            strategy.appendField(locator, this, "issued", buffer, theIssued, (this.issued!= null));
        }
        {
            Calendar theStarts;
            theStarts = this.getStarts();
            strategy.appendField(locator, this, "starts", buffer, theStarts, (this.starts!= null));
        }
        {
            Calendar theEntitlementExpiration;
            theEntitlementExpiration = this.getEntitlementExpiration();
            strategy.appendField(locator, this, "entitlementExpiration", buffer, theEntitlementExpiration, (this.entitlementExpiration!= null));
        }
        {
            Integer theBorrowInterval;
            theBorrowInterval = this.getBorrowInterval();
            strategy.appendField(locator, this, "borrowInterval", buffer, theBorrowInterval, (this.borrowInterval!= null));
        }
        {
            Integer theRenewInterval;
            theRenewInterval = this.getRenewInterval();
            strategy.appendField(locator, this, "renewInterval", buffer, theRenewInterval, (this.renewInterval!= null));
        }
        {
            Integer theMeteredUndoInterval;
            theMeteredUndoInterval = this.getMeteredUndoInterval();
            strategy.appendField(locator, this, "meteredUndoInterval", buffer, theMeteredUndoInterval, (this.meteredUndoInterval!= null));
        }
        {
            Boolean theMeteredReusable;
            theMeteredReusable = this.isMeteredReusable();
            strategy.appendField(locator, this, "meteredReusable", buffer, theMeteredReusable, (this.meteredReusable!= null));
        }
        {
            String theIssuer;
            theIssuer = this.getIssuer();
            strategy.appendField(locator, this, "issuer", buffer, theIssuer, (this.issuer!= null));
        }
        {
            String theNotice;
            theNotice = this.getNotice();
            strategy.appendField(locator, this, "notice", buffer, theNotice, (this.notice!= null));
        }
        {
            String theSerialNumber;
            theSerialNumber = this.getSerialNumber();
            strategy.appendField(locator, this, "serialNumber", buffer, theSerialNumber, (this.serialNumber!= null));
        }
        {
            String theVendorString;
            theVendorString = this.getVendorString();
            strategy.appendField(locator, this, "vendorString", buffer, theVendorString, (this.vendorString!= null));
        }
        return buffer;
    }

    // Compares the twenty properties in the same order as appendFields and returns false at the
    // first one the strategy reports as different, so later fields are not visited. Each locator
    // is extended with the property name and value, so the strategy sees which property it is
    // comparing.
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // Compares exact classes, so a subclass instance never equals a plain Feature even with
        // identical fields. A null argument returns false before the cast below.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        // The identity shortcut comes after the class check, so it only skips the field walk when
        // both sides are the same object.
        if (this == object) {
            return true;
        }
        final Feature that = ((Feature) object);
        {
            String lhsFeatureId;
            lhsFeatureId = this.getFeatureId();
            String rhsFeatureId;
            rhsFeatureId = that.getFeatureId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "featureId", lhsFeatureId), LocatorUtils.property(thatLocator, "featureId", rhsFeatureId), lhsFeatureId, rhsFeatureId, (this.featureId!= null), (that.featureId!= null))) {
                return false;
            }
        }
        {
            String lhsName;
            lhsName = this.getName();
            String rhsName;
            rhsName = that.getName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "name", lhsName), LocatorUtils.property(thatLocator, "name", rhsName), lhsName, rhsName, (this.name!= null), (that.name!= null))) {
                return false;
            }
        }
        {
            String lhsVersion;
            lhsVersion = this.getVersion();
            String rhsVersion;
            rhsVersion = that.getVersion();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "version", lhsVersion), LocatorUtils.property(thatLocator, "version", rhsVersion), lhsVersion, rhsVersion, (this.version!= null), (that.version!= null))) {
                return false;
            }
        }
        {
            String lhsVendor;
            lhsVendor = this.getVendor();
            String rhsVendor;
            rhsVendor = that.getVendor();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "vendor", lhsVendor), LocatorUtils.property(thatLocator, "vendor", rhsVendor), lhsVendor, rhsVendor, (this.vendor!= null), (that.vendor!= null))) {
                return false;
            }
        }
        {
            FeatureType lhsType;
            lhsType = this.getType();
            FeatureType rhsType;
            rhsType = that.getType();
            // The type is compared as the converted FeatureType values, not as the strings that
            // appear in the XML.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType, (this.type!= null), (that.type!= null))) {
                return false;
            }
        }
        {
            long lhsCount;
            lhsCount = this.getCount();
            long rhsCount;
            rhsCount = that.getCount();
            // Both presence flags are true because primitives are never unset. For example, counts
            // of 0 and 5 make this return false whatever the other fields hold.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "count", lhsCount), LocatorUtils.property(thatLocator, "count", rhsCount), lhsCount, rhsCount, true, true)) {
                return false;
            }
        }
        {
            long lhsOverdraft;
            lhsOverdraft = this.getOverdraft();
            long rhsOverdraft;
            rhsOverdraft = that.getOverdraft();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "overdraft", lhsOverdraft), LocatorUtils.property(thatLocator, "overdraft", rhsOverdraft), lhsOverdraft, rhsOverdraft, true, true)) {
                return false;
            }
        }
        {
            Long lhsUsed;
            lhsUsed = this.getUsed();
            Long rhsUsed;
            rhsUsed = that.getUsed();
            // Passing both flags lets the strategy see a missing used on one side against a stored
            // value on the other.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "used", lhsUsed), LocatorUtils.property(thatLocator, "used", rhsUsed), lhsUsed, rhsUsed, (this.used!= null), (that.used!= null))) {
                return false;
            }
        }
        {
            Calendar lhsExpiry;
            lhsExpiry = this.getExpiry();
            Calendar rhsExpiry;
            rhsExpiry = that.getExpiry();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "expiry", lhsExpiry), LocatorUtils.property(thatLocator, "expiry", rhsExpiry), lhsExpiry, rhsExpiry, (this.expiry!= null), (that.expiry!= null))) {
                return false;
            }
        }
        {
            Calendar lhsIssued;
            lhsIssued = this.getIssued();
            Calendar rhsIssued;
            rhsIssued = that.getIssued();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "issued", lhsIssued), LocatorUtils.property(thatLocator, "issued", rhsIssued), lhsIssued, rhsIssued, (this.issued!= null), (that.issued!= null))) {
                return false;
            }
        }
        {
            Calendar lhsStarts;
            lhsStarts = this.getStarts();
            Calendar rhsStarts;
            rhsStarts = that.getStarts();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "starts", lhsStarts), LocatorUtils.property(thatLocator, "starts", rhsStarts), lhsStarts, rhsStarts, (this.starts!= null), (that.starts!= null))) {
                return false;
            }
        }
        {
            Calendar lhsEntitlementExpiration;
            lhsEntitlementExpiration = this.getEntitlementExpiration();
            Calendar rhsEntitlementExpiration;
            rhsEntitlementExpiration = that.getEntitlementExpiration();
            // The calendars are handed to the strategy as whole Calendar objects, so how two of
            // them compare is decided by the strategy, not here.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "entitlementExpiration", lhsEntitlementExpiration), LocatorUtils.property(thatLocator, "entitlementExpiration", rhsEntitlementExpiration), lhsEntitlementExpiration, rhsEntitlementExpiration, (this.entitlementExpiration!= null), (that.entitlementExpiration!= null))) {
                return false;
            }
        }
        {
            Integer lhsBorrowInterval;
            lhsBorrowInterval = this.getBorrowInterval();
            Integer rhsBorrowInterval;
            rhsBorrowInterval = that.getBorrowInterval();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "borrowInterval", lhsBorrowInterval), LocatorUtils.property(thatLocator, "borrowInterval", rhsBorrowInterval), lhsBorrowInterval, rhsBorrowInterval, (this.borrowInterval!= null), (that.borrowInterval!= null))) {
                return false;
            }
        }
        {
            Integer lhsRenewInterval;
            lhsRenewInterval = this.getRenewInterval();
            Integer rhsRenewInterval;
            rhsRenewInterval = that.getRenewInterval();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "renewInterval", lhsRenewInterval), LocatorUtils.property(thatLocator, "renewInterval", rhsRenewInterval), lhsRenewInterval, rhsRenewInterval, (this.renewInterval!= null), (that.renewInterval!= null))) {
                return false;
            }
        }
        {
            Integer lhsMeteredUndoInterval;
            lhsMeteredUndoInterval = this.getMeteredUndoInterval();
            Integer rhsMeteredUndoInterval;
            rhsMeteredUndoInterval = that.getMeteredUndoInterval();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "meteredUndoInterval", lhsMeteredUndoInterval), LocatorUtils.property(thatLocator, "meteredUndoInterval", rhsMeteredUndoInterval), lhsMeteredUndoInterval, rhsMeteredUndoInterval, (this.meteredUndoInterval!= null), (that.meteredUndoInterval!= null))) {
                return false;
            }
        }
        {
            Boolean lhsMeteredReusable;
            lhsMeteredReusable = this.isMeteredReusable();
            Boolean rhsMeteredReusable;
            rhsMeteredReusable = that.isMeteredReusable();
            // The nullable Boolean is passed as an object without unboxing, so a null
            // meteredReusable raises no NullPointerException here.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "meteredReusable", lhsMeteredReusable), LocatorUtils.property(thatLocator, "meteredReusable", rhsMeteredReusable), lhsMeteredReusable, rhsMeteredReusable, (this.meteredReusable!= null), (that.meteredReusable!= null))) {
                return false;
            }
        }
        {
            String lhsIssuer;
            lhsIssuer = this.getIssuer();
            String rhsIssuer;
            rhsIssuer = that.getIssuer();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "issuer", lhsIssuer), LocatorUtils.property(thatLocator, "issuer", rhsIssuer), lhsIssuer, rhsIssuer, (this.issuer!= null), (that.issuer!= null))) {
                return false;
            }
        }
        {
            String lhsNotice;
            lhsNotice = this.getNotice();
            String rhsNotice;
            rhsNotice = that.getNotice();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "notice", lhsNotice), LocatorUtils.property(thatLocator, "notice", rhsNotice), lhsNotice, rhsNotice, (this.notice!= null), (that.notice!= null))) {
                return false;
            }
        }
        {
            String lhsSerialNumber;
            lhsSerialNumber = this.getSerialNumber();
            String rhsSerialNumber;
            rhsSerialNumber = that.getSerialNumber();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "serialNumber", lhsSerialNumber), LocatorUtils.property(thatLocator, "serialNumber", rhsSerialNumber), lhsSerialNumber, rhsSerialNumber, (this.serialNumber!= null), (that.serialNumber!= null))) {
                return false;
            }
        }
        {
            String lhsVendorString;
            lhsVendorString = this.getVendorString();
            String rhsVendorString;
            rhsVendorString = that.getVendorString();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "vendorString", lhsVendorString), LocatorUtils.property(thatLocator, "vendorString", rhsVendorString), lhsVendorString, rhsVendorString, (this.vendorString!= null), (that.vendorString!= null))) {
                return false;
            }
        }
        // Reached only when every one of the twenty properties matched.
        return true;
    }

    // Uses the same default strategy family as hashCode(), which keeps equal features producing
    // equal hashes in hash-based collections.
    @Override
    public boolean equals(Object object) {
        final EqualsStrategy2 strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds all twenty properties into a running value that starts at 1, in the same order as
    // equals, so the result depends on field order as well as values. A property hashed here but
    // not compared in equals would let equal features hash differently.
    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy2 strategy) {
        int currentHashCode = 1;
        {
            String theFeatureId;
            theFeatureId = this.getFeatureId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "featureId", theFeatureId), currentHashCode, theFeatureId, (this.featureId!= null));
        }
        {
            String theName;
            theName = this.getName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName, (this.name!= null));
        }
        {
            String theVersion;
            theVersion = this.getVersion();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "version", theVersion), currentHashCode, theVersion, (this.version!= null));
        }
        {
            String theVendor;
            theVendor = this.getVendor();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "vendor", theVendor), currentHashCode, theVendor, (this.vendor!= null));
        }
        {
            FeatureType theType;
            theType = this.getType();
            // The type is hashed as the FeatureType object, so its own hashing, not its XML string
            // form, feeds the result.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType, (this.type!= null));
        }
        {
            long theCount;
            theCount = this.getCount();
            // count and overdraft always contribute with presence true, so two features differing
            // only in count, say 1 and 2, fold different inputs into the hash.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "count", theCount), currentHashCode, theCount, true);
        }
        {
            long theOverdraft;
            theOverdraft = this.getOverdraft();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "overdraft", theOverdraft), currentHashCode, theOverdraft, true);
        }
        {
            Long theUsed;
            theUsed = this.getUsed();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "used", theUsed), currentHashCode, theUsed, (this.used!= null));
        }
        {
            Calendar theExpiry;
            theExpiry = this.getExpiry();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "expiry", theExpiry), currentHashCode, theExpiry, (this.expiry!= null));
        }
        {
            Calendar theIssued;
            theIssued = this.getIssued();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "issued", theIssued), currentHashCode, theIssued, (this.issued!= null));
        }
        {
            Calendar theStarts;
            theStarts = this.getStarts();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "starts", theStarts), currentHashCode, theStarts, (this.starts!= null));
        }
        {
            Calendar theEntitlementExpiration;
            theEntitlementExpiration = this.getEntitlementExpiration();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "entitlementExpiration", theEntitlementExpiration), currentHashCode, theEntitlementExpiration, (this.entitlementExpiration!= null));
        }
        {
            Integer theBorrowInterval;
            theBorrowInterval = this.getBorrowInterval();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "borrowInterval", theBorrowInterval), currentHashCode, theBorrowInterval, (this.borrowInterval!= null));
        }
        {
            Integer theRenewInterval;
            theRenewInterval = this.getRenewInterval();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "renewInterval", theRenewInterval), currentHashCode, theRenewInterval, (this.renewInterval!= null));
        }
        {
            Integer theMeteredUndoInterval;
            theMeteredUndoInterval = this.getMeteredUndoInterval();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "meteredUndoInterval", theMeteredUndoInterval), currentHashCode, theMeteredUndoInterval, (this.meteredUndoInterval!= null));
        }
        {
            Boolean theMeteredReusable;
            theMeteredReusable = this.isMeteredReusable();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "meteredReusable", theMeteredReusable), currentHashCode, theMeteredReusable, (this.meteredReusable!= null));
        }
        {
            String theIssuer;
            theIssuer = this.getIssuer();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "issuer", theIssuer), currentHashCode, theIssuer, (this.issuer!= null));
        }
        {
            String theNotice;
            theNotice = this.getNotice();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "notice", theNotice), currentHashCode, theNotice, (this.notice!= null));
        }
        {
            String theSerialNumber;
            theSerialNumber = this.getSerialNumber();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "serialNumber", theSerialNumber), currentHashCode, theSerialNumber, (this.serialNumber!= null));
        }
        {
            String theVendorString;
            theVendorString = this.getVendorString();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "vendorString", theVendorString), currentHashCode, theVendorString, (this.vendorString!= null));
        }
        return currentHashCode;
    }

    // Uses the default JAXB hash strategy and no locator, matching equals(Object) so both follow
    // one notion of equality.
    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Each with-method changes this instance and returns it rather than a copy. For example, new
    // Feature().withName("n").withCount(3) yields one object with name "n" and count 3, with every
    // other field untouched.
    public Feature withFeatureId(String value) {
        setFeatureId(value);
        return this;
    }

    public Feature withName(String value) {
        setName(value);
        return this;
    }

    public Feature withVersion(String value) {
        setVersion(value);
        return this;
    }

    public Feature withVendor(String value) {
        setVendor(value);
        return this;
    }

    public Feature withType(FeatureType value) {
        setType(value);
        return this;
    }

    // Takes a primitive long, so it cannot clear count back to unset. withCount(0) sets the same
    // value a missing element would leave.
    public Feature withCount(long value) {
        setCount(value);
        return this;
    }

    public Feature withOverdraft(long value) {
        setOverdraft(value);
        return this;
    }

    // Passing null clears used, so appendFields and equals treat it as unset again.
    public Feature withUsed(Long value) {
        setUsed(value);
        return this;
    }

    public Feature withExpiry(Calendar value) {
        setExpiry(value);
        return this;
    }

    public Feature withIssued(Calendar value) {
        setIssued(value);
        return this;
    }

    public Feature withStarts(Calendar value) {
        setStarts(value);
        return this;
    }

    public Feature withEntitlementExpiration(Calendar value) {
        setEntitlementExpiration(value);
        return this;
    }

    public Feature withBorrowInterval(Integer value) {
        setBorrowInterval(value);
        return this;
    }

    public Feature withRenewInterval(Integer value) {
        setRenewInterval(value);
        return this;
    }

    public Feature withMeteredUndoInterval(Integer value) {
        setMeteredUndoInterval(value);
        return this;
    }

    // Accepts null, which returns the flag to its absent state, after which isMeteredReusable
    // yields null.
    public Feature withMeteredReusable(Boolean value) {
        setMeteredReusable(value);
        return this;
    }

    public Feature withIssuer(String value) {
        setIssuer(value);
        return this;
    }

    public Feature withNotice(String value) {
        setNotice(value);
        return this;
    }

    public Feature withSerialNumber(String value) {
        setSerialNumber(value);
        return this;
    }

    // A new property needs its field, accessors and a with-method. It also needs an entry in
    // propOrder, appendFields, equals and hashCode to stay consistent with the other twenty.
    public Feature withVendorString(String value) {
        setVendorString(value);
        return this;
    }

}

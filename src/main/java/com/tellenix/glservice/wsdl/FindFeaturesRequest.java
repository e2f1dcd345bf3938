/*
 * Holds a find-features request that JAXB maps to the findFeaturesRequest root element: a licence
 * instance id followed by an optional includeOrphans flag. JAXB reads and writes the fields
 * directly, so the getters and setters serve only Java callers. toString, equals and hashCode walk
 * both fields in that order through jaxb2-commons strategies. The with methods set one field and
 * return this object for chaining. It implements no request interface, only the equals, hash code
 * and string interfaces.
 */
package com.tellenix.glservice.wsdl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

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
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"licInstanceId", "includeOrphans"})
@XmlRootElement(name = "findFeaturesRequest")
public class FindFeaturesRequest
    implements Equals2, HashCode2, ToString2 {

    // Required in the schema, but nothing in this class rejects a null id.
    @XmlElement(required = true)
    protected String licInstanceId;
    // Boxed, so it has three states: true, false, or null, which leaves the element out.
    protected Boolean includeOrphans;

    /**
     * Gets the value of the licInstanceId property.
     *
     * @return possible object is {@link String }
     */
    public String getLicInstanceId() {
        return licInstanceId;
    }

    /**
     * Sets the value of the licInstanceId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setLicInstanceId(String value) {
        this.licInstanceId = value;
    }

    /**
     * Gets the value of the includeOrphans property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isIncludeOrphans() {
        // May return null. Unboxing the result straight into a boolean throws NullPointerException
        // when the flag was never set.
        return includeOrphans;
    }

    /**
     * Sets the value of the includeOrphans property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setIncludeOrphans(Boolean value) {
        this.includeOrphans = value;
    }

    public String toString() {
        ToStringStrategy2 strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Starts from a null locator, so this object is the root of the rendered path.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        {
            String theLicInstanceId;
            theLicInstanceId = this.getLicInstanceId();
            strategy.appendField(locator, this, "licInstanceId", buffer, theLicInstanceId, (this.licInstanceId != null));
        }
        {
            Boolean theIncludeOrphans;
            theIncludeOrphans = this.isIncludeOrphans();
            // The set flag lets the strategy render a missing includeOrphans differently from an
            // explicit false.
            strategy.appendField(locator, this, "includeOrphans", buffer, theIncludeOrphans, (this.includeOrphans != null));
        }
        return buffer;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // A null argument or any other class, subclasses included, compares unequal before the
        // cast.
        if ((object == null) || (this.getClass() != object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final FindFeaturesRequest that = ((FindFeaturesRequest) object);
        {
            String lhsLicInstanceId;
            lhsLicInstanceId = this.getLicInstanceId();
            String rhsLicInstanceId;
            rhsLicInstanceId = that.getLicInstanceId();
            // Compares the id first and returns at the first mismatch. The locators name the
            // property so the strategy can report which field differed.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "licInstanceId", lhsLicInstanceId), LocatorUtils.property(thatLocator, "licInstanceId", rhsLicInstanceId), lhsLicInstanceId, rhsLicInstanceId, (this.licInstanceId != null), (that.licInstanceId != null))) {
                return false;
            }
        }
        {
            Boolean lhsIncludeOrphans;
            lhsIncludeOrphans = this.isIncludeOrphans();
            Boolean rhsIncludeOrphans;
            rhsIncludeOrphans = that.isIncludeOrphans();
            // A null flag on one side and false on the other are passed with different set flags,
            // so the strategy decides whether they match.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "includeOrphans", lhsIncludeOrphans), LocatorUtils.property(thatLocator, "includeOrphans", rhsIncludeOrphans), lhsIncludeOrphans, rhsIncludeOrphans, (this.includeOrphans != null), (that.includeOrphans != null))) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy2 strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy2 strategy) {
        // Starts at 1 and folds in the id, then the flag. Because equals reads the same two
        // fields, objects it calls equal get the same hash.
        int currentHashCode = 1;
        {
            String theLicInstanceId;
            theLicInstanceId = this.getLicInstanceId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "licInstanceId", theLicInstanceId), currentHashCode, theLicInstanceId, (this.licInstanceId != null));
        }
        {
            Boolean theIncludeOrphans;
            theIncludeOrphans = this.isIncludeOrphans();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "includeOrphans", theIncludeOrphans), currentHashCode, theIncludeOrphans, (this.includeOrphans != null));
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public FindFeaturesRequest withLicInstanceId(String value) {
        setLicInstanceId(value);
        return this;
    }

    // Passing null clears the flag, and the element is then left out when marshalled.
    public FindFeaturesRequest withIncludeOrphans(Boolean value) {
        setIncludeOrphans(value);
        return this;
    }

}

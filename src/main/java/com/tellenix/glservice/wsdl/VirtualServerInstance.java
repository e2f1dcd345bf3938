package com.tellenix.glservice.wsdl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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
 * <p>Java class for virtualServerInstance complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="virtualServerInstance"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="licInstanceId" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="enterpriseId" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="publisherId" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="siteName" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="pendingDeletion" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="suspended" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="publisherName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="identityName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "virtualServerInstance", propOrder = {
    "licInstanceId",
    "enterpriseId",
    "publisherId",
    "siteName",
    "pendingDeletion",
    "suspended",
    "publisherName",
    "identityName"
})
public class VirtualServerInstance
    implements Equals2, HashCode2, ToString2
{

    // Field order on the wire comes from propOrder and must match the schema sequence. A new
    // mapped field must also be listed there, or JAXB rejects the class when the context is built.
    // These four strings are schema-required, but nothing here rejects null, so callers must set
    // them before marshalling to get a conforming document.
    @XmlElement(required = true)
    protected String licInstanceId;
    @XmlElement(required = true)
    protected String enterpriseId;
    @XmlElement(required = true)
    protected String publisherId;
    @XmlElement(required = true)
    protected String siteName;
    // Primitive booleans can never be absent. They default to false, are always marshalled, and
    // are always passed as present to the equals, hashCode and toString strategies.
    protected boolean pendingDeletion;
    protected boolean suspended;
    // These two are optional (minOccurs="0"). Null means the element is left out of the XML.
    protected String publisherName;
    protected String identityName;

    /**
     * Gets the value of the licInstanceId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLicInstanceId() {
        return licInstanceId;
    }

    /**
     * Sets the value of the licInstanceId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLicInstanceId(String value) {
        // No validation. Null and empty values are stored as given.
        this.licInstanceId = value;
    }

    /**
     * Gets the value of the enterpriseId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEnterpriseId() {
        return enterpriseId;
    }

    /**
     * Sets the value of the enterpriseId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEnterpriseId(String value) {
        this.enterpriseId = value;
    }

    /**
     * Gets the value of the publisherId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPublisherId() {
        return publisherId;
    }

    /**
     * Sets the value of the publisherId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPublisherId(String value) {
        this.publisherId = value;
    }

    /**
     * Gets the value of the siteName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSiteName() {
        return siteName;
    }

    /**
     * Sets the value of the siteName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSiteName(String value) {
        this.siteName = value;
    }

    /**
     * Gets the value of the pendingDeletion property.
     * 
     */
    public boolean isPendingDeletion() {
        return pendingDeletion;
    }

    /**
     * Sets the value of the pendingDeletion property.
     * 
     */
    public void setPendingDeletion(boolean value) {
        // Setting false is indistinguishable from never setting it.
        this.pendingDeletion = value;
    }

    /**
     * Gets the value of the suspended property.
     * 
     */
    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Sets the value of the suspended property.
     * 
     */
    public void setSuspended(boolean value) {
        this.suspended = value;
    }

    /**
     * Gets the value of the publisherName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPublisherName() {
        return publisherName;
    }

    /**
     * Sets the value of the publisherName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPublisherName(String value) {
        this.publisherName = value;
    }

    /**
     * Gets the value of the identityName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentityName() {
        return identityName;
    }

    /**
     * Sets the value of the identityName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentityName(String value) {
        this.identityName = value;
    }

    /**
     * Generates a String representation of the contents of this type.
     * 
     */
    @Override
    public String toString() {
        // A null locator marks this object as the root of the printed tree.
        final ToStringStrategy2 strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Append the state of this object (this instance reference) to the output StringBuilder object.
     *  
     * @param locator where in the object tree this instance is located for the current marshalling operation, or null if this is a root of the containment hierarchy
     * @param buffer the output string buffer to which the text representation will be appended
     * @param strategy the strategy instance which controls the string building behavior
     * @return the same string builder object as passed in to allow chaining of calls
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        // Start, fields, end must stay in this order so the strategy can wrap the field list in
        // its own delimiters.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Append the state of the fields in this object to the output StringBuilder object.
     *  
     * @param locator where in the object tree this instance is located for the current marshalling operation, or null if this is a root of the containment hierarchy
     * @param buffer the output string buffer to which the text representation will be appended
     * @param strategy the strategy instance which controls the string building behavior
     * @return the same string builder object as passed in to allow chaining of calls
     */
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        {
            String theLicInstanceId;
            theLicInstanceId = this.getLicInstanceId();
            // A null field is passed as not present, and the strategy decides how an absent
            // property is shown.
            strategy.appendField(locator, this, "licInstanceId", buffer, theLicInstanceId, (this.licInstanceId!= null));
        }
        {
            String theEnterpriseId;
            theEnterpriseId = this.getEnterpriseId();
            strategy.appendField(locator, this, "enterpriseId", buffer, theEnterpriseId, (this.enterpriseId!= null));
        }
        {
            String thePublisherId;
            thePublisherId = this.getPublisherId();
            strategy.appendField(locator, this, "publisherId", buffer, thePublisherId, (this.publisherId!= null));
        }
        {
            String theSiteName;
            theSiteName = this.getSiteName();
            strategy.appendField(locator, this, "siteName", buffer, theSiteName, (this.siteName!= null));
        }
        {
            boolean thePendingDeletion;
            thePendingDeletion = this.isPendingDeletion();
            // Always reported as present, because a primitive has no unset state.
            strategy.appendField(locator, this, "pendingDeletion", buffer, thePendingDeletion, true);
        }
        {
            boolean theSuspended;
            theSuspended = this.isSuspended();
            strategy.appendField(locator, this, "suspended", buffer, theSuspended, true);
        }
        {
            String thePublisherName;
            thePublisherName = this.getPublisherName();
            strategy.appendField(locator, this, "publisherName", buffer, thePublisherName, (this.publisherName!= null));
        }
        {
            String theIdentityName;
            theIdentityName = this.getIdentityName();
            strategy.appendField(locator, this, "identityName", buffer, theIdentityName, (this.identityName!= null));
        }
        return buffer;
    }

    /**
     * Determines if two objects are functionally equivalent, typically used in hashCode and equals implementations and unit tests.
     */
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // Only instances of exactly the same class can be equal, so a subclass instance is never
        // equal to a base instance. A null argument returns false before any cast.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final VirtualServerInstance that = ((VirtualServerInstance) object);
        {
            String lhsLicInstanceId;
            lhsLicInstanceId = this.getLicInstanceId();
            String rhsLicInstanceId;
            rhsLicInstanceId = that.getLicInstanceId();
            // Values are read through the getters, but the presence flags read the fields
            // directly. A getter override therefore changes the compared value but not whether the
            // strategy treats the property as set.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "licInstanceId", lhsLicInstanceId), LocatorUtils.property(thatLocator, "licInstanceId", rhsLicInstanceId), lhsLicInstanceId, rhsLicInstanceId, (this.licInstanceId!= null), (that.licInstanceId!= null))) {
                return false;
            }
        }
        {
            String lhsEnterpriseId;
            lhsEnterpriseId = this.getEnterpriseId();
            String rhsEnterpriseId;
            rhsEnterpriseId = that.getEnterpriseId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "enterpriseId", lhsEnterpriseId), LocatorUtils.property(thatLocator, "enterpriseId", rhsEnterpriseId), lhsEnterpriseId, rhsEnterpriseId, (this.enterpriseId!= null), (that.enterpriseId!= null))) {
                return false;
            }
        }
        {
            String lhsPublisherId;
            lhsPublisherId = this.getPublisherId();
            String rhsPublisherId;
            rhsPublisherId = that.getPublisherId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "publisherId", lhsPublisherId), LocatorUtils.property(thatLocator, "publisherId", rhsPublisherId), lhsPublisherId, rhsPublisherId, (this.publisherId!= null), (that.publisherId!= null))) {
                return false;
            }
        }
        {
            String lhsSiteName;
            lhsSiteName = this.getSiteName();
            String rhsSiteName;
            rhsSiteName = that.getSiteName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "siteName", lhsSiteName), LocatorUtils.property(thatLocator, "siteName", rhsSiteName), lhsSiteName, rhsSiteName, (this.siteName!= null), (that.siteName!= null))) {
                return false;
            }
        }
        {
            boolean lhsPendingDeletion;
            lhsPendingDeletion = this.isPendingDeletion();
            boolean rhsPendingDeletion;
            rhsPendingDeletion = that.isPendingDeletion();
            // Both presence flags are always true for booleans, so false is compared as a real
            // value, not as missing.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "pendingDeletion", lhsPendingDeletion), LocatorUtils.property(thatLocator, "pendingDeletion", rhsPendingDeletion), lhsPendingDeletion, rhsPendingDeletion, true, true)) {
                return false;
            }
        }
        {
            boolean lhsSuspended;
            lhsSuspended = this.isSuspended();
            boolean rhsSuspended;
            rhsSuspended = that.isSuspended();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "suspended", lhsSuspended), LocatorUtils.property(thatLocator, "suspended", rhsSuspended), lhsSuspended, rhsSuspended, true, true)) {
                return false;
            }
        }
        {
            String lhsPublisherName;
            lhsPublisherName = this.getPublisherName();
            String rhsPublisherName;
            rhsPublisherName = that.getPublisherName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "publisherName", lhsPublisherName), LocatorUtils.property(thatLocator, "publisherName", rhsPublisherName), lhsPublisherName, rhsPublisherName, (this.publisherName!= null), (that.publisherName!= null))) {
                return false;
            }
        }
        {
            String lhsIdentityName;
            lhsIdentityName = this.getIdentityName();
            String rhsIdentityName;
            rhsIdentityName = that.getIdentityName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "identityName", lhsIdentityName), LocatorUtils.property(thatLocator, "identityName", rhsIdentityName), lhsIdentityName, rhsIdentityName, (this.identityName!= null), (that.identityName!= null))) {
                return false;
            }
        }
        return true;
    }

    // Equality covers every property, including the mutable status flags. hashCode below must fold
    // in the same set of properties so that equal objects hash alike.
    public boolean equals(Object object) {
        final EqualsStrategy2 strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    /**
     * Returns a hash code value from the object, typically used in hashCode and equals implementations and unit tests.
     */
    public int hashCode(ObjectLocator locator, HashCodeStrategy2 strategy) {
        // The hash starts at 1, and each property folds into the running value in declaration
        // order. Reordering these blocks changes every hash without changing equality.
        int currentHashCode = 1;
        {
            String theLicInstanceId;
            theLicInstanceId = this.getLicInstanceId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "licInstanceId", theLicInstanceId), currentHashCode, theLicInstanceId, (this.licInstanceId!= null));
        }
        {
            String theEnterpriseId;
            theEnterpriseId = this.getEnterpriseId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "enterpriseId", theEnterpriseId), currentHashCode, theEnterpriseId, (this.enterpriseId!= null));
        }
        {
            String thePublisherId;
            thePublisherId = this.getPublisherId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "publisherId", thePublisherId), currentHashCode, thePublisherId, (this.publisherId!= null));
        }
        {
            String theSiteName;
            theSiteName = this.getSiteName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "siteName", theSiteName), currentHashCode, theSiteName, (this.siteName!= null));
        }
        {
            boolean thePendingDeletion;
            thePendingDeletion = this.isPendingDeletion();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "pendingDeletion", thePendingDeletion), currentHashCode, thePendingDeletion, true);
        }
        {
            boolean theSuspended;
            theSuspended = this.isSuspended();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "suspended", theSuspended), currentHashCode, theSuspended, true);
        }
        {
            String thePublisherName;
            thePublisherName = this.getPublisherName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "publisherName", thePublisherName), currentHashCode, thePublisherName, (this.publisherName!= null));
        }
        {
            String theIdentityName;
            theIdentityName = this.getIdentityName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "identityName", theIdentityName), currentHashCode, theIdentityName, (this.identityName!= null));
        }
        return currentHashCode;
    }

    // All hashed fields are mutable. Changing any of them after the object is placed in a
    // hash-based collection makes it unfindable there.
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // The with-methods mutate this instance in place and return it for chaining. They never make a
    // copy.
    public VirtualServerInstance withLicInstanceId(String value) {
        setLicInstanceId(value);
        return this;
    }

    public VirtualServerInstance withEnterpriseId(String value) {
        setEnterpriseId(value);
        return this;
    }

    public VirtualServerInstance withPublisherId(String value) {
        setPublisherId(value);
        return this;
    }

    public VirtualServerInstance withSiteName(String value) {
        setSiteName(value);
        return this;
    }

    // The value is always marshalled, even when false.
    public VirtualServerInstance withPendingDeletion(boolean value) {
        setPendingDeletion(value);
        return this;
    }

    public VirtualServerInstance withSuspended(boolean value) {
        setSuspended(value);
        return this;
    }

    public VirtualServerInstance withPublisherName(String value) {
        setPublisherName(value);
        return this;
    }

    public VirtualServerInstance withIdentityName(String value) {
        setIdentityName(value);
        return this;
    }

}

/*
 * Builds the root XML element for a virtual-server creation request from three required strings,
 * written in this order: enterprise id, publisher id and site name. Setters or chainable with*
 * methods fill them, as in new
 * CreateVirtualServerRequest().withEnterpriseId(e).withPublisherId(p).withSiteName(s). toString,
 * equals and hashCode all visit the three fields in that same order through the jaxb2-basics
 * strategies, passing a not-null flag for each. equals stops at the first field that differs.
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
@XmlType(name = "", propOrder = {
    "enterpriseId",
    "publisherId",
    "siteName"
})
@XmlRootElement(name = "createVirtualServerRequest")
public class CreateVirtualServerRequest
    implements Equals2, HashCode2, ToString2
{

    // All three elements are required in the binding, but each field starts null and nothing here
    // rejects null, so a half-built request can still be printed, compared and hashed.
    @XmlElement(required = true)
    protected String enterpriseId;
    @XmlElement(required = true)
    protected String publisherId;
    @XmlElement(required = true)
    protected String siteName;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String value) {
        this.enterpriseId = value;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String value) {
        this.publisherId = value;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String value) {
        this.siteName = value;
    }

    @Override
    public String toString() {
        final ToStringStrategy2 strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        // The fields come out between the start and end markers in the order the three blocks of
        // appendFields list them.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        {
            String theEnterpriseId;
            theEnterpriseId = this.getEnterpriseId();
            // The null test on the field becomes the set flag, so the strategy can tell a missing
            // value from a present one.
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
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // Needs an exact class match; null or any subclass gives false before the identity
        // shortcut.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final CreateVirtualServerRequest that = ((CreateVirtualServerRequest) object);
        {
            String lhsEnterpriseId;
            lhsEnterpriseId = this.getEnterpriseId();
            String rhsEnterpriseId;
            rhsEnterpriseId = that.getEnterpriseId();
            // Fields are compared in the same order; the first mismatch returns false and the
            // later fields aren't read.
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
        return true;
    }

    @Override
    public boolean equals(Object object) {
        final EqualsStrategy2 strategy = JAXBEqualsStrategy.INSTANCE;
        // Supplies the shared JAXB strategy and no locators, so plain equals and the locator form
        // always agree.
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy2 strategy) {
        // Seed 1 is folded with enterpriseId, then publisherId, then siteName; keep the same
        // fields and flags here as in equals so that equal requests hash alike.
        int currentHashCode = 1;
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
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Each with* method calls its setter and returns this, so one expression can set all three
    // fields in any order.
    public CreateVirtualServerRequest withEnterpriseId(String value) {
        setEnterpriseId(value);
        return this;
    }

    public CreateVirtualServerRequest withPublisherId(String value) {
        setPublisherId(value);
        return this;
    }

    public CreateVirtualServerRequest withSiteName(String value) {
        setSiteName(value);
        return this;
    }

}

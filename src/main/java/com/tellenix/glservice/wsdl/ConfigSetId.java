/*
 * Identifies a configuration set by two optional strings, an instance id and a publisher id, for
 * the configSetId complex type. Neither field is marked required, so either, both or neither may
 * be missing from the XML and null in Java. equals, hashCode and toString visit licInstanceId and
 * then publisherId. So two ids are equal only when both parts compare equal through the strategy.
 */
package com.tellenix.glservice.wsdl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 * <p>Java class for configSetId complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configSetId", propOrder = {
    "licInstanceId",
    "publisherId"
})
public class ConfigSetId
    implements Equals2, HashCode2, ToString2
{

    // Both ids are optional and have no required flag. A null is passed to the strategies with its
    // presence flag false.
    protected String licInstanceId;
    protected String publisherId;

    public String getLicInstanceId() {
        return licInstanceId;
    }

    public void setLicInstanceId(String value) {
        this.licInstanceId = value;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String value) {
        this.publisherId = value;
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
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes licInstanceId before publisherId. A field that is null is written with its presence
    // flag false.
    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        {
            String theLicInstanceId;
            theLicInstanceId = this.getLicInstanceId();
            strategy.appendField(locator, this, "licInstanceId", buffer, theLicInstanceId, (this.licInstanceId!= null));
        }
        {
            String thePublisherId;
            thePublisherId = this.getPublisherId();
            strategy.appendField(locator, this, "publisherId", buffer, thePublisherId, (this.publisherId!= null));
        }
        return buffer;
    }

    // Stops at the first field that differs. Example: {"i1", null} and {"i1", "p1"} match on
    // licInstanceId and then fail on publisherId, because only one of them has a publisherId
    // present.
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final ConfigSetId that = ((ConfigSetId) object);
        {
            String lhsLicInstanceId;
            lhsLicInstanceId = this.getLicInstanceId();
            String rhsLicInstanceId;
            rhsLicInstanceId = that.getLicInstanceId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "licInstanceId", lhsLicInstanceId), LocatorUtils.property(thatLocator, "licInstanceId", rhsLicInstanceId), lhsLicInstanceId, rhsLicInstanceId, (this.licInstanceId!= null), (that.licInstanceId!= null))) {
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
        return true;
    }

    @Override
    public boolean equals(Object object) {
        final EqualsStrategy2 strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts at 1 and folds in both ids, in the same order as equals, so equal ids hash alike.
    // Changing either id after the object is in a hash-based set changes its hash.
    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy2 strategy) {
        int currentHashCode = 1;
        {
            String theLicInstanceId;
            theLicInstanceId = this.getLicInstanceId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "licInstanceId", theLicInstanceId), currentHashCode, theLicInstanceId, (this.licInstanceId!= null));
        }
        {
            String thePublisherId;
            thePublisherId = this.getPublisherId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "publisherId", thePublisherId), currentHashCode, thePublisherId, (this.publisherId!= null));
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // withLicInstanceId and withPublisherId call their setters and return this, so both parts can
    // be set in one chain.
    public ConfigSetId withLicInstanceId(String value) {
        setLicInstanceId(value);
        return this;
    }

    public ConfigSetId withPublisherId(String value) {
        setPublisherId(value);
        return this;
    }

}

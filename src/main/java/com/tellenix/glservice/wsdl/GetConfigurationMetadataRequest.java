/*
 * Wraps one ConfigSetId in a getConfigurationMetadataRequest XML element, which JAXB binds through
 * the configSetId field. The value goes in through setConfigSetId or the chaining withConfigSetId
 * and comes out through the getter. toString, equals and hashCode each hand the whole ConfigSetId
 * object to a jaxb2-commons strategy, flagged as present only when it is non-null. How the nested
 * object itself is printed, compared or hashed is left to the strategy and to ConfigSetId.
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
    "configSetId"
})
@XmlRootElement(name = "getConfigurationMetadataRequest")
public class GetConfigurationMetadataRequest
    implements Equals2, HashCode2, ToString2
{

    // Required by the schema annotation only. Nothing in this class stops it from staying null.
    @XmlElement(required = true)
    protected ConfigSetId configSetId;

    // Returns the stored ConfigSetId reference itself, not a copy.
    public ConfigSetId getConfigSetId() {
        return configSetId;
    }

    public void setConfigSetId(ConfigSetId value) {
        this.configSetId = value;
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

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        {
            ConfigSetId theConfigSetId;
            theConfigSetId = this.getConfigSetId();
            // The ConfigSetId is handed over whole, so the strategy decides how deeply to print
            // it.
            strategy.appendField(locator, this, "configSetId", buffer, theConfigSetId, (this.configSetId!= null));
        }
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // A null argument or one of a different runtime class makes the result false before any
        // field is touched.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final GetConfigurationMetadataRequest that = ((GetConfigurationMetadataRequest) object);
        {
            ConfigSetId lhsConfigSetId;
            lhsConfigSetId = this.getConfigSetId();
            ConfigSetId rhsConfigSetId;
            rhsConfigSetId = that.getConfigSetId();
            // Equality here rests entirely on how the strategy compares the two ConfigSetId values
            // and their presence flags.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "configSetId", lhsConfigSetId), LocatorUtils.property(thatLocator, "configSetId", rhsConfigSetId), lhsConfigSetId, rhsConfigSetId, (this.configSetId!= null), (that.configSetId!= null))) {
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

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy2 strategy) {
        int currentHashCode = 1;
        {
            ConfigSetId theConfigSetId;
            theConfigSetId = this.getConfigSetId();
            // Combines the seed 1 with the ConfigSetId and its non-null flag. This is the same
            // input that equals uses, which keeps the two consistent.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "configSetId", theConfigSetId), currentHashCode, theConfigSetId, (this.configSetId!= null));
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Goes through the setter so that both ways of setting the value behave alike, then returns
    // this for chaining.
    public GetConfigurationMetadataRequest withConfigSetId(ConfigSetId value) {
        setConfigSetId(value);
        return this;
    }

}

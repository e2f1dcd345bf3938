/*
 * Describes one configuration entry: a required key and type, an optional description, and an
 * optional ConfigEnum of allowed values. In Java the type is ConfigService.ConfigItem.Type, but it
 * is written to XML as a string through the field's adapter. equals, hashCode and toString each
 * visit key, type, description and allowed in that order, the same order as the schema properties.
 * A setter passed null is not rejected, and the strategies see that field as absent.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.lm.bs.service.ConfigService;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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
 * <p>Java class for configItem complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configItem", propOrder = {
    "key",
    "type",
    "description",
    "allowed"
})
public class ConfigItem
    implements Equals2, HashCode2, ToString2
{

    @XmlElement(required = true)
    protected String key;
    // The type is written fully qualified because inside this class the simple name ConfigItem
    // means this class, not ConfigService.ConfigItem. type = String.class declares a string XML
    // form, and Adapter10 converts the value to and from it.
    @XmlElement(required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter10.class)
    protected ConfigService.ConfigItem.Type type;
    // Neither description nor allowed is marked required, so both may be missing from the XML and
    // null here.
    protected String description;
    // Stored by reference without copying. Filling the ConfigEnum after setAllowed therefore
    // changes this item's equality and hash.
    protected ConfigEnum allowed;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public ConfigService.ConfigItem.Type getType() {
        return type;
    }

    public void setType(ConfigService.ConfigItem.Type value) {
        this.type = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public ConfigEnum getAllowed() {
        return allowed;
    }

    public void setAllowed(ConfigEnum value) {
        this.allowed = value;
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

    // Fields print in declaration order, and each null field is passed with its presence flag
    // false.
    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        {
            String theKey;
            theKey = this.getKey();
            strategy.appendField(locator, this, "key", buffer, theKey, (this.key!= null));
        }
        {
            ConfigService.ConfigItem.Type theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType, (this.type!= null));
        }
        {
            String theDescription;
            theDescription = this.getDescription();
            strategy.appendField(locator, this, "description", buffer, theDescription, (this.description!= null));
        }
        {
            ConfigEnum theAllowed;
            theAllowed = this.getAllowed();
            strategy.appendField(locator, this, "allowed", buffer, theAllowed, (this.allowed!= null));
        }
        return buffer;
    }

    // Compares key, type, description and allowed in turn, and the first mismatch returns false.
    // Unlike the ConfigEnum list, a string is not collapsed: a null description and an empty
    // description get different presence flags.
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final ConfigItem that = ((ConfigItem) object);
        {
            String lhsKey;
            lhsKey = this.getKey();
            String rhsKey;
            rhsKey = that.getKey();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "key", lhsKey), LocatorUtils.property(thatLocator, "key", rhsKey), lhsKey, rhsKey, (this.key!= null), (that.key!= null))) {
                return false;
            }
        }
        {
            ConfigService.ConfigItem.Type lhsType;
            lhsType = this.getType();
            ConfigService.ConfigItem.Type rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType, (this.type!= null), (that.type!= null))) {
                return false;
            }
        }
        {
            String lhsDescription;
            lhsDescription = this.getDescription();
            String rhsDescription;
            rhsDescription = that.getDescription();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "description", lhsDescription), LocatorUtils.property(thatLocator, "description", rhsDescription), lhsDescription, rhsDescription, (this.description!= null), (that.description!= null))) {
                return false;
            }
        }
        {
            ConfigEnum lhsAllowed;
            lhsAllowed = this.getAllowed();
            ConfigEnum rhsAllowed;
            rhsAllowed = that.getAllowed();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "allowed", lhsAllowed), LocatorUtils.property(thatLocator, "allowed", rhsAllowed), lhsAllowed, rhsAllowed, (this.allowed!= null), (that.allowed!= null))) {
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

    // Starts at 1 and folds in the four fields in the same order as equals. Items that compare
    // equal therefore hash alike.
    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy2 strategy) {
        int currentHashCode = 1;
        {
            String theKey;
            theKey = this.getKey();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "key", theKey), currentHashCode, theKey, (this.key!= null));
        }
        {
            ConfigService.ConfigItem.Type theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType, (this.type!= null));
        }
        {
            String theDescription;
            theDescription = this.getDescription();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "description", theDescription), currentHashCode, theDescription, (this.description!= null));
        }
        {
            ConfigEnum theAllowed;
            theAllowed = this.getAllowed();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "allowed", theAllowed), currentHashCode, theAllowed, (this.allowed!= null));
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // withKey, withType, withDescription and withAllowed each call their setter and return this.
    // That allows a single chain such as new ConfigItem().withKey(k).withType(t).
    public ConfigItem withKey(String value) {
        setKey(value);
        return this;
    }

    public ConfigItem withType(ConfigService.ConfigItem.Type value) {
        setType(value);
        return this;
    }

    public ConfigItem withDescription(String value) {
        setDescription(value);
        return this;
    }

    public ConfigItem withAllowed(ConfigEnum value) {
        setAllowed(value);
        return this;
    }

}

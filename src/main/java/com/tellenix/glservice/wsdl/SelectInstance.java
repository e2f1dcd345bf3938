/*
 * Represents the selectInstance XML type, which pairs a required name with a required string
 * value, and it meets SelectInstanceInterface through ordinary accessors. The name is kept as a
 * NamedInstanceQuery in memory but is written and read as a string element, converted by the
 * adapter declared on the field. The strategy-based equals, hashCode and toString look at the name
 * first and then the value, and the plain Object overrides supply the default JAXB strategies.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.glservice.interfaces.wsdl.SelectInstanceInterface;
import com.tellenix.glservice.types.NamedInstanceQuery;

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
 * <p>Java class for selectInstance complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "selectInstance", propOrder = {
    "name",
    "value"
})
public class SelectInstance
    implements SelectInstanceInterface, Equals2, HashCode2, ToString2
{

    // Declaring type = String.class makes the XML side a string, and Adapter9 maps it to and from
    // the NamedInstanceQuery stored here when JAXB marshals or unmarshals.
    @XmlElement(required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter9.class)
    protected NamedInstanceQuery name;
    // Required by the schema, but no check stops it being null before it is set.
    @XmlElement(required = true)
    protected String value;

    // Gives the NamedInstanceQuery object itself, not the string that appears in the XML.
    public NamedInstanceQuery getName() {
        return name;
    }

    public void setName(NamedInstanceQuery value) {
        this.name = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        final ToStringStrategy2 strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Builds the text with the default JAXB strategy and no locator into a new buffer, then
        // returns it.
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
            NamedInstanceQuery theName;
            theName = this.getName();
            // The strategy receives the NamedInstanceQuery object unchanged, so how the name
            // prints is up to that type, not to the adapter.
            strategy.appendField(locator, this, "name", buffer, theName, (this.name!= null));
        }
        {
            String theValue;
            theValue = this.getValue();
            strategy.appendField(locator, this, "value", buffer, theValue, (this.value!= null));
        }
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // The null and exact-class test comes first, so a subclass instance or an unrelated object
        // is never equal, and only then does the same-instance check return true.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final SelectInstance that = ((SelectInstance) object);
        {
            NamedInstanceQuery lhsName;
            lhsName = this.getName();
            NamedInstanceQuery rhsName;
            rhsName = that.getName();
            // The names are compared as objects; two nulls count as equal because both presence
            // flags are false, and a null name against a set name is unequal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "name", lhsName), LocatorUtils.property(thatLocator, "name", rhsName), lhsName, rhsName, (this.name!= null), (that.name!= null))) {
                return false;
            }
        }
        {
            String lhsValue;
            lhsValue = this.getValue();
            String rhsValue;
            rhsValue = that.getValue();
            // Checked only after the names agree; for example, the same name with values "1" and
            // "2" ends the comparison here with false.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "value", lhsValue), LocatorUtils.property(thatLocator, "value", rhsValue), lhsValue, rhsValue, (this.value!= null), (that.value!= null))) {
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
        // Starts at 1, folds in the name and then the value, and passes presence flags from the
        // fields so that unset fields still affect the result.
        int currentHashCode = 1;
        {
            NamedInstanceQuery theName;
            theName = this.getName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName, (this.name!= null));
        }
        {
            String theValue;
            theValue = this.getValue();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "value", theValue), currentHashCode, theValue, (this.value!= null));
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Returns this after setting the name, so withName and withValue can be chained.
    public SelectInstance withName(NamedInstanceQuery value) {
        setName(value);
        return this;
    }

    public SelectInstance withValue(String value) {
        setValue(value);
        return this;
    }

}

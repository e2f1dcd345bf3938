/*
 * Holds the list of strings for the configEnum complex type. Each entry maps to a repeated value
 * element. The list is created lazily. equals, hashCode and toString treat a null list and an
 * empty list the same way. So an object that was never filled and one whose getValue() was only
 * read cannot be told apart. The withValue overloads append to that same lazily created list.
 */
package com.tellenix.glservice.wsdl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
 * <p>Java class for configEnum complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configEnum", propOrder = {
    "value"
})
public class ConfigEnum
    implements Equals2, HashCode2, ToString2
{

    // Stays null until getValue() or a withValue call. There is no setter, so the list changes
    // only through the live reference that getValue() returns.
    protected List<String> value;

    // Never returns null. Callers edit the returned list directly, and this object sees every
    // change.
    public List<String> getValue() {
        if (value == null) {
            value = new ArrayList<String>();
        }
        return this.value;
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
            List<String> theValue;
            // Reads the field directly and calls getValue() only when the list is non-empty, so
            // printing never creates an empty list. An empty list is reported as absent, the same
            // as null.
            theValue = (((this.value!= null)&&(!this.value.isEmpty()))?this.getValue(): null);
            strategy.appendField(locator, this, "value", buffer, theValue, ((this.value!= null)&&(!this.value.isEmpty())));
        }
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final ConfigEnum that = ((ConfigEnum) object);
        {
            List<String> lhsValue;
            // Example: a ConfigEnum whose value is null and another whose list is empty both
            // reduce to null with presence false here, so they compare equal.
            lhsValue = (((this.value!= null)&&(!this.value.isEmpty()))?this.getValue(): null);
            List<String> rhsValue;
            rhsValue = (((that.value!= null)&&(!that.value.isEmpty()))?that.getValue(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "value", lhsValue), LocatorUtils.property(thatLocator, "value", rhsValue), lhsValue, rhsValue, ((this.value!= null)&&(!this.value.isEmpty())), ((that.value!= null)&&(!that.value.isEmpty())))) {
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

    // Uses the same null-or-empty rule as equals, so objects that compare equal also hash alike.
    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy2 strategy) {
        int currentHashCode = 1;
        {
            List<String> theValue;
            theValue = (((this.value!= null)&&(!this.value.isEmpty()))?this.getValue(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "value", theValue), currentHashCode, theValue, ((this.value!= null)&&(!this.value.isEmpty())));
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // A null array adds nothing, but null elements inside the array are added as entries. Order
    // and duplicates are kept, so withValue("a", "a") gives the list ["a", "a"].
    public ConfigEnum withValue(String... values) {
        if (values!= null) {
            for (String value: values) {
                getValue().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored. Otherwise addAll appends the elements in the collection's
    // iteration order.
    public ConfigEnum withValue(Collection<String> values) {
        if (values!= null) {
            getValue().addAll(values);
        }
        return this;
    }

}

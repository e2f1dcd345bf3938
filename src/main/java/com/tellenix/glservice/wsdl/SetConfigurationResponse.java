/*
 * JAXB-bound root element setConfigurationResponse holding a list of configuration values, which
 * JAXB fills directly through the field. toString, equals and hashCode pass the single list to
 * jaxb2-basics strategies. They treat a null list and an empty one as the same absent value, so
 * equality and hashing agree. The withValue methods append to the list and return this for
 * chaining.
 */
package com.tellenix.glservice.wsdl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
    "value"
})
@XmlRootElement(name = "setConfigurationResponse")
public class SetConfigurationResponse
    implements Equals2, HashCode2, ToString2
{

    // Null until first read through getValue or appended to by withValue.
    protected List<ConfigValue> value;

    // Lazily stores and returns an empty ArrayList, so the result is never null. It is the live
    // list: adding to it changes this response.
    public List<ConfigValue> getValue() {
        if (value == null) {
            value = new ArrayList<ConfigValue>();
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
            List<ConfigValue> theValue;
            // Empty lists are reported as null with a false presence flag, so a response with no
            // values prints the same whether or not the list was ever created.
            theValue = (((this.value!= null)&&(!this.value.isEmpty()))?this.getValue(): null);
            strategy.appendField(locator, this, "value", buffer, theValue, ((this.value!= null)&&(!this.value.isEmpty())));
        }
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // An exact class match is required; null or any other class, subclasses included, gives
        // false before the cast.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final SetConfigurationResponse that = ((SetConfigurationResponse) object);
        {
            List<ConfigValue> lhsValue;
            // Both sides collapse empty to null. A new response therefore equals one whose
            // getValue() was called and left empty, and hashCode below gives both the same result.
            lhsValue = (((this.value!= null)&&(!this.value.isEmpty()))?this.getValue(): null);
            List<ConfigValue> rhsValue;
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

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy2 strategy) {
        // Starts at 1 and folds in the single list, normalised the same way as in equals.
        int currentHashCode = 1;
        {
            List<ConfigValue> theValue;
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

    // A null array is skipped; null elements inside a non-null array are appended as they are.
    public SetConfigurationResponse withValue(ConfigValue... values) {
        if (values!= null) {
            for (ConfigValue value: values) {
                getValue().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored without creating the list; otherwise all values are appended
    // after any existing ones.
    public SetConfigurationResponse withValue(Collection<ConfigValue> values) {
        if (values!= null) {
            getValue().addAll(values);
        }
        return this;
    }

}

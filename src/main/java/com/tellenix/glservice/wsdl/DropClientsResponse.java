/*
 * Carries the count value of the dropClientsResponse XML element as a primitive long that JAXB
 * binds through the field. Because a primitive cannot be null, toString, equals and hashCode
 * always mark count as set when they hand it to the jaxb2-basics strategies. Two responses are
 * therefore equal exactly when the strategy finds their counts equal.
 */
package com.tellenix.glservice.wsdl;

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
    "count"
})
@XmlRootElement(name = "dropClientsResponse")
public class DropClientsResponse
    implements Equals2, HashCode2, ToString2
{

    // A primitive long, so a new instance holds 0, and nothing here can tell an explicit 0 from a
    // count that was never set.
    protected long count;

    public long getCount() {
        return count;
    }

    public void setCount(long value) {
        this.count = value;
    }

    @Override
    public String toString() {
        // Uses the shared JAXB strategy with no locator and leaves the layout to append.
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
            long theCount;
            theCount = this.getCount();
            // The set flag is the constant true, because a long is never null.
            strategy.appendField(locator, this, "count", buffer, theCount, true);
        }
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // Null and any other class, subclasses included, give false before the identity check.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final DropClientsResponse that = ((DropClientsResponse) object);
        {
            long lhsCount;
            lhsCount = this.getCount();
            long rhsCount;
            rhsCount = that.getCount();
            // Both flags are true, so only the two count values decide the result. For example, 3
            // and 3 match, and 3 and 0 return false.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "count", lhsCount), LocatorUtils.property(thatLocator, "count", rhsCount), lhsCount, rhsCount, true, true)) {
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
        // Starts at 1 and folds in the single count value. This is the same field equals compares,
        // so equal responses hash alike.
        int currentHashCode = 1;
        {
            long theCount;
            theCount = this.getCount();
            // The long is boxed when it is passed to LocatorUtils.property as an Object, while the
            // strategy call receives it as a long.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "count", theCount), currentHashCode, theCount, true);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Sets count and returns this, so the call can be chained while building a response.
    public DropClientsResponse withCount(long value) {
        setCount(value);
        return this;
    }

}

/*
 * Describes the pagination XML type as an offset and a limit, both primitive ints, in that element
 * order. Because the fields are primitives they are never null: an unset value reads as 0, and
 * toString, equals and hashCode always pass true as the presence flag, so zero is printed and
 * compared like any other number. The setters and the chaining with methods are the only ways to
 * change the fields, and no range is checked, so negative values are stored as given.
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
 * <p>Java class for pagination complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pagination", propOrder = {
    "offset",
    "limit"
})
public class Pagination
    implements Equals2, HashCode2, ToString2
{

    // Defaults to 0 when it is never set or when JAXB finds no offset element to fill it from.
    protected int offset;
    // Also defaults to 0; this class gives no special meaning to a zero limit.
    protected int limit;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int value) {
        this.offset = value;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int value) {
        this.limit = value;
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
            int theOffset;
            theOffset = this.getOffset();
            // The presence flag is always true because an int always has a value.
            strategy.appendField(locator, this, "offset", buffer, theOffset, true);
        }
        {
            int theLimit;
            theLimit = this.getLimit();
            strategy.appendField(locator, this, "limit", buffer, theLimit, true);
        }
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // Rejects null and any other runtime class before the same-instance shortcut.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Pagination that = ((Pagination) object);
        {
            int lhsOffset;
            lhsOffset = this.getOffset();
            int rhsOffset;
            rhsOffset = that.getOffset();
            // The int is boxed for the strategy call, and both sides are always marked present, so
            // an offset of 0 compares like any other value.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "offset", lhsOffset), LocatorUtils.property(thatLocator, "offset", rhsOffset), lhsOffset, rhsOffset, true, true)) {
                return false;
            }
        }
        {
            int lhsLimit;
            lhsLimit = this.getLimit();
            int rhsLimit;
            rhsLimit = that.getLimit();
            // Reached only when the offsets matched; for example, offset 10 with limit 20 against
            // offset 10 with limit 25 fails here.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "limit", lhsLimit), LocatorUtils.property(thatLocator, "limit", rhsLimit), lhsLimit, rhsLimit, true, true)) {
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
        // Starts at 1, then folds in the offset and then the limit; the fold is ordered, so the
        // two fields are not interchangeable in the result.
        int currentHashCode = 1;
        {
            int theOffset;
            theOffset = this.getOffset();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "offset", theOffset), currentHashCode, theOffset, true);
        }
        {
            int theLimit;
            theLimit = this.getLimit();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "limit", theLimit), currentHashCode, theLimit, true);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Chaining setter that returns this, so calls such as withOffset(0).withLimit(50) read from
    // left to right.
    public Pagination withOffset(int value) {
        setOffset(value);
        return this;
    }

    public Pagination withLimit(int value) {
        setLimit(value);
        return this;
    }

}

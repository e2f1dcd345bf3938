/*
 * JAXB-bound root element tryDestroyVirtualServerResponse reporting one required
 * InstanceDeletionStatus. In XML the status travels as a string, converted in both directions by
 * the Adapter3 adapter named on the field, while Java code sees only the typed value. toString,
 * equals and hashCode pass that single field to jaxb2-basics strategies with a flag saying whether
 * it is set. withStatus sets it and returns this.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.glservice.types.InstanceDeletionStatus;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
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
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "status"
})
@XmlRootElement(name = "tryDestroyVirtualServerResponse")
public class TryDestroyVirtualServerResponse
    implements Equals2, HashCode2, ToString2
{

    // type = String.class declares the XML form to be a string, and the adapter converts between
    // that string and the typed field. Changing the field's type therefore also means changing the
    // adapter.
    @XmlElement(required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter3.class)
    protected InstanceDeletionStatus status;

    public InstanceDeletionStatus getStatus() {
        return status;
    }

    // No null check despite the required marking; a null status reaches the strategies with a
    // false presence flag.
    public void setStatus(InstanceDeletionStatus value) {
        this.status = value;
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
            InstanceDeletionStatus theStatus;
            theStatus = this.getStatus();
            // Prints the typed status held in the field, not its adapted string form.
            strategy.appendField(locator, this, "status", buffer, theStatus, (this.status!= null));
        }
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // Exact class match: null and subclasses give false before the cast.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final TryDestroyVirtualServerResponse that = ((TryDestroyVirtualServerResponse) object);
        {
            InstanceDeletionStatus lhsStatus;
            lhsStatus = this.getStatus();
            InstanceDeletionStatus rhsStatus;
            rhsStatus = that.getStatus();
            // Compares the typed status values, so the string form used in XML plays no part in
            // equality.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "status", lhsStatus), LocatorUtils.property(thatLocator, "status", rhsStatus), lhsStatus, rhsStatus, (this.status!= null), (that.status!= null))) {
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
        // Starts at 1 and folds in the status, the same single field equals uses.
        int currentHashCode = 1;
        {
            InstanceDeletionStatus theStatus;
            theStatus = this.getStatus();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "status", theStatus), currentHashCode, theStatus, (this.status!= null));
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Chaining form of setStatus.
    public TryDestroyVirtualServerResponse withStatus(InstanceDeletionStatus value) {
        setStatus(value);
        return this;
    }

}

/*
 * Carries the device list of a findClientsResponse XML element, which JAXB reads and writes
 * directly through the device field. Callers read or fill that same list through getDevice or the
 * chained withDevice methods, and the list is created lazily on first use. toString, equals and
 * hashCode each hand the work to a jaxb2-commons strategy object. All three treat a null list and
 * an empty list alike by passing null with a not-set flag, so two instances that differ only in
 * that respect compare equal and hash alike.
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
    "device"
})
@XmlRootElement(name = "findClientsResponse")
public class FindClientsResponse
    implements Equals2, HashCode2, ToString2
{

    // Stays null until getDevice or withDevice first runs, or until JAXB fills it. There is no
    // setter, so the contents change only through the list itself.
    protected List<Device> device;

    // Returns the live list, not a copy, so adding or removing through it changes this object. The
    // first call on an unset field allocates an empty ArrayList.
    public List<Device> getDevice() {
        if (device == null) {
            device = new ArrayList<Device>();
        }
        return this.device;
    }

    // Passes a null locator, so this object is the root of the printed path.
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
            List<Device> theDevice;
            // Tests the field before calling the getter, so printing never allocates a list as a
            // side effect. Null and empty both become null here.
            theDevice = (((this.device!= null)&&(!this.device.isEmpty()))?this.getDevice(): null);
            strategy.appendField(locator, this, "device", buffer, theDevice, ((this.device!= null)&&(!this.device.isEmpty())));
        }
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // Compares exact runtime classes, so a subclass instance never equals a
        // FindClientsResponse, even when it holds the same devices.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final FindClientsResponse that = ((FindClientsResponse) object);
        {
            List<Device> lhsDevice;
            lhsDevice = (((this.device!= null)&&(!this.device.isEmpty()))?this.getDevice(): null);
            List<Device> rhsDevice;
            rhsDevice = (((that.device!= null)&&(!that.device.isEmpty()))?that.getDevice(): null);
            // Both sides are normalized the same way. For example, one object whose list was never
            // created and another whose list was created and left empty both reach the strategy as
            // null, null, false, false.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "device", lhsDevice), LocatorUtils.property(thatLocator, "device", rhsDevice), lhsDevice, rhsDevice, ((this.device!= null)&&(!this.device.isEmpty())), ((that.device!= null)&&(!that.device.isEmpty())))) {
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
        // Starts from 1 and lets the strategy fold in the list. It uses the same null-for-empty
        // rule as equals, so equal objects get equal hashes.
        int currentHashCode = 1;
        {
            List<Device> theDevice;
            theDevice = (((this.device!= null)&&(!this.device.isEmpty()))?this.getDevice(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "device", theDevice), currentHashCode, theDevice, ((this.device!= null)&&(!this.device.isEmpty())));
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Appends each given device in order and returns this for chaining. A null array is skipped,
    // while null elements inside a non-null array are added as they are.
    public FindClientsResponse withDevice(Device... values) {
        if (values!= null) {
            for (Device value: values) {
                getDevice().add(value);
            }
        }
        return this;
    }

    public FindClientsResponse withDevice(Collection<Device> values) {
        if (values!= null) {
            getDevice().addAll(values);
        }
        return this;
    }

}

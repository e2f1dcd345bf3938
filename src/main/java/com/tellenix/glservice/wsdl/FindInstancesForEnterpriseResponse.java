/*
 * Holds the virtualServerInstance entries returned in a findInstancesForEnterpriseResponse XML
 * element, with JAXB binding the field directly rather than through the accessor. The accessor
 * builds the list lazily, and both withVirtualServerInstance overloads append to it through that
 * accessor. toString runs through append and appendFields, and equals and hashCode each have a
 * strategy-taking form that the plain Object overrides call with the jaxb2-commons JAXB
 * strategies. All of these paths normalize an empty list to null before comparing, hashing or
 * printing.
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
    "virtualServerInstance"
})
@XmlRootElement(name = "findInstancesForEnterpriseResponse")
public class FindInstancesForEnterpriseResponse
    implements Equals2, HashCode2, ToString2
{

    // May be null, empty or filled. Only the accessor and the with methods allocate it, and no
    // setter exists to swap it.
    protected List<VirtualServerInstance> virtualServerInstance;

    // The list returned is the one stored in the field, so changes made through it are changes to
    // this response.
    public List<VirtualServerInstance> getVirtualServerInstance() {
        if (virtualServerInstance == null) {
            virtualServerInstance = new ArrayList<VirtualServerInstance>();
        }
        return this.virtualServerInstance;
    }

    // Builds a fresh StringBuilder and runs the full append chain with no parent locator.
    @Override
    public String toString() {
        final ToStringStrategy2 strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The start marker, the fields and the end marker must be written in this order for the
    // strategy to frame the object.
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
            List<VirtualServerInstance> theVirtualServerInstance;
            // The ternary avoids calling the getter on a null field, which would create an empty
            // list just to print it.
            theVirtualServerInstance = (((this.virtualServerInstance!= null)&&(!this.virtualServerInstance.isEmpty()))?this.getVirtualServerInstance(): null);
            // The last argument tells the strategy whether the field counts as present. It is
            // false for both null and empty.
            strategy.appendField(locator, this, "virtualServerInstance", buffer, theVirtualServerInstance, ((this.virtualServerInstance!= null)&&(!this.virtualServerInstance.isEmpty())));
        }
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // Null or any object of another runtime class, subclasses included, is rejected before any
        // field is read.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        // Reached only after the class check has passed, so a self-comparison still costs one
        // getClass call.
        if (this == object) {
            return true;
        }
        final FindInstancesForEnterpriseResponse that = ((FindInstancesForEnterpriseResponse) object);
        {
            List<VirtualServerInstance> lhsVirtualServerInstance;
            lhsVirtualServerInstance = (((this.virtualServerInstance!= null)&&(!this.virtualServerInstance.isEmpty()))?this.getVirtualServerInstance(): null);
            List<VirtualServerInstance> rhsVirtualServerInstance;
            rhsVirtualServerInstance = (((that.virtualServerInstance!= null)&&(!that.virtualServerInstance.isEmpty()))?that.getVirtualServerInstance(): null);
            // Because empty is mapped to null on both sides, a response that had
            // withVirtualServerInstance called with an empty collection equals one that was never
            // touched.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "virtualServerInstance", lhsVirtualServerInstance), LocatorUtils.property(thatLocator, "virtualServerInstance", rhsVirtualServerInstance), lhsVirtualServerInstance, rhsVirtualServerInstance, ((this.virtualServerInstance!= null)&&(!this.virtualServerInstance.isEmpty())), ((that.virtualServerInstance!= null)&&(!that.virtualServerInstance.isEmpty())))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object object) {
        // Fixes the JAXB equals strategy, so plain equals always uses the same comparison rules as
        // equals with an explicit strategy would.
        final EqualsStrategy2 strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy2 strategy) {
        // The seed is 1, and the strategy combines it with the normalized list value and its
        // presence flag.
        int currentHashCode = 1;
        {
            List<VirtualServerInstance> theVirtualServerInstance;
            theVirtualServerInstance = (((this.virtualServerInstance!= null)&&(!this.virtualServerInstance.isEmpty()))?this.getVirtualServerInstance(): null);
            // Uses the same null-for-empty rule as equals, which keeps hashCode consistent with
            // it.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "virtualServerInstance", theVirtualServerInstance), currentHashCode, theVirtualServerInstance, ((this.virtualServerInstance!= null)&&(!this.virtualServerInstance.isEmpty())));
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Each vararg is added in turn, so order is kept, and a null array skips the loop entirely.
    public FindInstancesForEnterpriseResponse withVirtualServerInstance(VirtualServerInstance... values) {
        if (values!= null) {
            for (VirtualServerInstance value: values) {
                getVirtualServerInstance().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored. Otherwise addAll copies every element into the existing list.
    public FindInstancesForEnterpriseResponse withVirtualServerInstance(Collection<VirtualServerInstance> values) {
        if (values!= null) {
            getVirtualServerInstance().addAll(values);
        }
        return this;
    }

}

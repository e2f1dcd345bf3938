/*
 * Carries a host identifier as a value string plus a type, bound to the XML type hostid through
 * its fields. The type enum travels as a string through Adapter5, while the value is a plain
 * string. Setters and the chaining with-methods write the same two fields. equals, hashCode and
 * toString each walk those fields in the same order, hostidValue then hostidType, passing the JAXB
 * strategy singletons and a flag telling whether each field is set.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.glservice.interfaces.wsdl.HostidInterface;
import com.tellenix.lm.SharedConstants;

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
 * Field access means JAXB reads and writes the two protected fields directly, so any logic added
 * to the getters or setters is bypassed during marshalling. The empty propOrder leaves the element
 * order unspecified.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "hostid", propOrder = {

})
public class Hostid
    implements HostidInterface, Equals2, HashCode2, ToString2
{

    // required=true marks the element mandatory in the schema only; the setter still accepts null,
    // and the comparison methods treat null as unset.
    @XmlElement(required = true)
    protected String hostidValue;
    // Together, type=String.class and the adapter make the enum appear as a string in XML, with
    // conversion both ways done by Adapter5.
    @XmlElement(required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter5.class)
    protected SharedConstants.HostIdType hostidType;

    /**
     * Gets the value of the hostidValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHostidValue() {
        return hostidValue;
    }

    /**
     * Sets the value of the hostidValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHostidValue(String value) {
        this.hostidValue = value;
    }

    /**
     * Gets the value of the hostidType property.
     * 
     * @return
     *     possible object is
     *     {@link SharedConstants.HostIdType }
     *     
     */
    public SharedConstants.HostIdType getHostidType() {
        return hostidType;
    }

    /**
     * Sets the value of the hostidType property.
     * 
     * @param value
     *     allowed object is
     *     {@link SharedConstants.HostIdType }
     *     
     */
    public void setHostidType(SharedConstants.HostIdType value) {
        this.hostidType = value;
    }

    @Override
    public String toString() {
        final ToStringStrategy2 strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // A null locator marks this object as the root of the printed path.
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
            String theHostidValue;
            theHostidValue = this.getHostidValue();
            // The last argument tells the strategy whether the field is set, so it can treat a
            // null field as absent.
            strategy.appendField(locator, this, "hostidValue", buffer, theHostidValue, (this.hostidValue!= null));
        }
        {
            SharedConstants.HostIdType theHostidType;
            theHostidType = this.getHostidType();
            strategy.appendField(locator, this, "hostidType", buffer, theHostidType, (this.hostidType!= null));
        }
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // Class is compared exactly before the identity check, so a subclass instance never equals
        // a Hostid even with the same field values; null input also returns false.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Hostid that = ((Hostid) object);
        {
            String lhsHostidValue;
            lhsHostidValue = this.getHostidValue();
            String rhsHostidValue;
            rhsHostidValue = that.getHostidValue();
            // Each comparison gets property locators naming the field, so a strategy can report
            // where two objects differ; the first mismatch returns false.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "hostidValue", lhsHostidValue), LocatorUtils.property(thatLocator, "hostidValue", rhsHostidValue), lhsHostidValue, rhsHostidValue, (this.hostidValue!= null), (that.hostidValue!= null))) {
                return false;
            }
        }
        {
            SharedConstants.HostIdType lhsHostidType;
            lhsHostidType = this.getHostidType();
            SharedConstants.HostIdType rhsHostidType;
            rhsHostidType = that.getHostidType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "hostidType", lhsHostidType), LocatorUtils.property(thatLocator, "hostidType", rhsHostidType), lhsHostidType, rhsHostidType, (this.hostidType!= null), (that.hostidType!= null))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object object) {
        final EqualsStrategy2 strategy = JAXBEqualsStrategy.INSTANCE;
        // Both locators are null because this comparison starts at the root object.
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy2 strategy) {
        // The seed 1 is folded with each field in turn, hostidValue first; reordering these blocks
        // changes every hash value, and equals and hashCode must keep covering the same two
        // fields.
        int currentHashCode = 1;
        {
            String theHostidValue;
            theHostidValue = this.getHostidValue();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "hostidValue", theHostidValue), currentHashCode, theHostidValue, (this.hostidValue!= null));
        }
        {
            SharedConstants.HostIdType theHostidType;
            theHostidType = this.getHostidType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "hostidType", theHostidType), currentHashCode, theHostidType, (this.hostidType!= null));
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Sets the field and returns this instance so calls can be chained, e.g. new
    // Hostid().withHostidValue(v).withHostidType(t).
    public Hostid withHostidValue(String value) {
        setHostidValue(value);
        return this;
    }

    public Hostid withHostidType(SharedConstants.HostIdType value) {
        setHostidType(value);
        return this;
    }

}

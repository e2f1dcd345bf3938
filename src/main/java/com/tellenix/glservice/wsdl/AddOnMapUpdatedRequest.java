/*
 * Holds the body of an addOnMapUpdatedRequest XML message, made of a host class, a host id and an
 * optional producer id, in that element order. Access is field-based, so JAXB binds the three
 * fields directly. The host class goes through Adapter2 to appear as a plain string, and the host
 * id is a nested Hostid element. Equality, hash code and text form come from JAXB2 Basics strategy
 * objects that visit the three fields in declaration order. The no-argument overloads use the
 * library's default strategies with a null locator, and the with-methods wrap the setters for
 * chained building.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.glservice.types.HostClass;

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
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="hostClass" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="hostId" type="hostid"/>
 *         &lt;element name="producerId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "hostClass",
    "hostId",
    "producerId"
})
@XmlRootElement(name = "addOnMapUpdatedRequest")
public class AddOnMapUpdatedRequest
    implements Equals2, HashCode2, ToString2
{

    // type = String.class together with Adapter2 makes the XML element plain text, and the adapter
    // converts it to and from HostClass when the message is read or written.
    @XmlElement(required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    protected HostClass hostClass;
    // Bound as a nested complex element of schema type hostid rather than as text; required only
    // in the schema sense, since the setter accepts null.
    @XmlElement(required = true)
    protected Hostid hostId;
    // Has no @XmlElement, so it is optional (minOccurs 0 in the schema) and stays null when the
    // element is absent from the message.
    protected String producerId;

    /**
     * Gets the value of the hostClass property.
     * 
     * @return
     *     possible object is
     *     {@link HostClass}
     *     
     */
    public HostClass getHostClass() {
        return hostClass;
    }

    /**
     * Sets the value of the hostClass property.
     * 
     * @param value
     *     allowed object is
     *     {@link HostClass}
     *     
     */
    public void setHostClass(HostClass value) {
        this.hostClass = value;
    }

    /**
     * Gets the value of the hostId property.
     * 
     * @return
     *     possible object is
     *     {@link Hostid }
     *     
     */
    public Hostid getHostId() {
        return hostId;
    }

    /**
     * Sets the value of the hostId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Hostid }
     *     
     */
    public void setHostId(Hostid value) {
        this.hostId = value;
    }

    /**
     * Gets the value of the producerId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProducerId() {
        return producerId;
    }

    /**
     * Sets the value of the producerId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProducerId(String value) {
        this.producerId = value;
    }

    public String toString() {
        final ToStringStrategy2 strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // A null locator marks this object as the root, so the output carries no parent property
        // path.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        // The strategy writes the opening, then each field, then the closing, all into the one
        // buffer that is returned to the caller.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        {
            HostClass theHostClass;
            theHostClass = this.getHostClass();
            // The presence flag lets the strategy tell an unset hostClass from a set one instead
            // of failing on null.
            strategy.appendField(locator, this, "hostClass", buffer, theHostClass, (this.hostClass!= null));
        }
        {
            Hostid theHostId;
            theHostId = this.getHostId();
            // The nested Hostid is handed to the strategy as an object, so its own text form is
            // produced inside this one.
            strategy.appendField(locator, this, "hostId", buffer, theHostId, (this.hostId!= null));
        }
        {
            String theProducerId;
            theProducerId = this.getProducerId();
            strategy.appendField(locator, this, "producerId", buffer, theProducerId, (this.producerId!= null));
        }
        return buffer;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // Comparing exact classes means a subclass instance never equals this one, and null is
        // rejected before the cast below.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        // The identity shortcut sits after the class test, so it only skips the field comparisons.
        if (this == object) {
            return true;
        }
        final AddOnMapUpdatedRequest that = ((AddOnMapUpdatedRequest) object);
        {
            HostClass lhsHostClass;
            lhsHostClass = this.getHostClass();
            HostClass rhsHostClass;
            rhsHostClass = that.getHostClass();
            // Fields are compared in order hostClass, hostId, producerId, and the first difference
            // ends the check with false; the presence flags let two unset fields count as equal
            // under the strategy.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "hostClass", lhsHostClass), LocatorUtils.property(thatLocator, "hostClass", rhsHostClass), lhsHostClass, rhsHostClass, (this.hostClass!= null), (that.hostClass!= null))) {
                return false;
            }
        }
        {
            Hostid lhsHostId;
            lhsHostId = this.getHostId();
            Hostid rhsHostId;
            rhsHostId = that.getHostId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "hostId", lhsHostId), LocatorUtils.property(thatLocator, "hostId", rhsHostId), lhsHostId, rhsHostId, (this.hostId!= null), (that.hostId!= null))) {
                return false;
            }
        }
        {
            String lhsProducerId;
            lhsProducerId = this.getProducerId();
            String rhsProducerId;
            rhsProducerId = that.getProducerId();
            // producerId is optional, so one side may carry null here while the other holds a
            // value, and the presence flags pass that difference to the strategy.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "producerId", lhsProducerId), LocatorUtils.property(thatLocator, "producerId", rhsProducerId), lhsProducerId, rhsProducerId, (this.producerId!= null), (that.producerId!= null))) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy2 strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy2 strategy) {
        // The hash starts at 1 and each field folds into the running value in the fixed order
        // hostClass, hostId, producerId, so moving these blocks changes every hash code.
        int currentHashCode = 1;
        {
            HostClass theHostClass;
            theHostClass = this.getHostClass();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "hostClass", theHostClass), currentHashCode, theHostClass, (this.hostClass!= null));
        }
        {
            Hostid theHostId;
            theHostId = this.getHostId();
            // The nested Hostid contributes through the strategy's handling of its own value, with
            // its presence flag covering the unset case.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "hostId", theHostId), currentHashCode, theHostId, (this.hostId!= null));
        }
        {
            String theProducerId;
            theProducerId = this.getProducerId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "producerId", theProducerId), currentHashCode, theProducerId, (this.producerId!= null));
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Each with-method returns this, so new
    // AddOnMapUpdatedRequest().withHostClass(c).withHostId(h) fills two fields on one object and
    // leaves producerId null.
    public AddOnMapUpdatedRequest withHostClass(HostClass value) {
        setHostClass(value);
        return this;
    }

    public AddOnMapUpdatedRequest withHostId(Hostid value) {
        setHostId(value);
        return this;
    }

    public AddOnMapUpdatedRequest withProducerId(String value) {
        setProducerId(value);
        return this;
    }

}

/*
 * Holds the body of an addOnMapChangedRequest XML message, whose two string elements,
 * licInstanceId then producerId, JAXB reads and writes straight from the fields because access is
 * field-based. Equality, hash code and text form are worked out by JAXB2 Basics strategy objects
 * that walk the same two fields in the same order. The no-argument toString, equals and hashCode
 * each hand off to the overload that takes a locator, passing a null locator and the library's
 * default strategy instance. The with-methods wrap the setters and return this, so a request can
 * be built in one chained expression.
 */
package com.tellenix.glservice.wsdl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="licInstanceId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="producerId" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
    "licInstanceId",
    "producerId"
})
@XmlRootElement(name = "addOnMapChangedRequest")
public class AddOnMapChangedRequest
    implements Equals2, HashCode2, ToString2
{

    // Required only in the schema sense; the setter still accepts null, and the helpers below pass
    // a presence flag instead of failing on a null value.
    @XmlElement(required = true)
    protected String licInstanceId;
    @XmlElement(required = true)
    protected String producerId;

    /**
     * Gets the value of the licInstanceId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLicInstanceId() {
        return licInstanceId;
    }

    /**
     * Sets the value of the licInstanceId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLicInstanceId(String value) {
        this.licInstanceId = value;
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
        // A null locator marks this object as the root, so the text carries no parent property
        // path.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        // Order matters: the strategy writes the opening, then every field, then the closing, into
        // the one shared buffer.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        {
            String theLicInstanceId;
            theLicInstanceId = this.getLicInstanceId();
            // The final flag tells the strategy whether the field is set, so it can treat a null
            // value differently from a present one.
            strategy.appendField(locator, this, "licInstanceId", buffer, theLicInstanceId, (this.licInstanceId!= null));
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
        // The identity shortcut comes after the class test, so it only saves the per-field
        // comparisons.
        if (this == object) {
            return true;
        }
        final AddOnMapChangedRequest that = ((AddOnMapChangedRequest) object);
        {
            String lhsLicInstanceId;
            lhsLicInstanceId = this.getLicInstanceId();
            String rhsLicInstanceId;
            rhsLicInstanceId = that.getLicInstanceId();
            // Each field is passed with its locator path and presence flags on both sides; the
            // first field that differs ends the comparison with false.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "licInstanceId", lhsLicInstanceId), LocatorUtils.property(thatLocator, "licInstanceId", rhsLicInstanceId), lhsLicInstanceId, rhsLicInstanceId, (this.licInstanceId!= null), (that.licInstanceId!= null))) {
                return false;
            }
        }
        {
            String lhsProducerId;
            lhsProducerId = this.getProducerId();
            String rhsProducerId;
            rhsProducerId = that.getProducerId();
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
        // The hash starts at 1 and each field is folded into the running value in the fixed order
        // licInstanceId then producerId, so reordering these blocks changes every hash code.
        int currentHashCode = 1;
        {
            String theLicInstanceId;
            theLicInstanceId = this.getLicInstanceId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "licInstanceId", theLicInstanceId), currentHashCode, theLicInstanceId, (this.licInstanceId!= null));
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

    // Allows chaining such as new
    // AddOnMapChangedRequest().withLicInstanceId("a").withProducerId("b"), which sets both fields
    // and returns the same object.
    public AddOnMapChangedRequest withLicInstanceId(String value) {
        setLicInstanceId(value);
        return this;
    }

    public AddOnMapChangedRequest withProducerId(String value) {
        setProducerId(value);
        return this;
    }

}

/*
 * Holds a find-clients request that JAXB maps to and from the findClientsRequest root element: a
 * licence instance id, optional pagination and a list of device selections, written in that order.
 * JAXB reads and writes the fields directly, so the lazy list creation in getSelect runs only when
 * Java code asks for the list. toString, equals and hashCode each walk the same three fields
 * through a jaxb2-commons strategy. All three treat a null select list and an empty one alike, so
 * their results agree with one another. The with methods change this object and return it for
 * chaining.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.glservice.interfaces.wsdl.FindClientsRequestInterface;
import com.tellenix.glservice.interfaces.wsdl.SelectDeviceInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"licInstanceId", "pagination", "select"})
@XmlRootElement(name = "findClientsRequest")
public class FindClientsRequest
    implements FindClientsRequestInterface, Equals2, HashCode2, ToString2 {

    // Marked required for the schema, but the setter still accepts null, and a null id is passed
    // to the strategies below as unset.
    @XmlElement(required = true)
    protected String licInstanceId;
    // Optional; a null value means the request carries no pagination element.
    protected Pagination pagination;
    // The list is typed by the interface, so JAXB is told to build each unmarshalled select entry
    // as a SelectDevice. The field stays null until getSelect, a withSelect call or JAXB fills it.
    @XmlElement(type = com.tellenix.glservice.wsdl.SelectDevice.class)
    protected List<SelectDeviceInterface> select;

    /**
     * Gets the value of the licInstanceId property.
     *
     * @return possible object is {@link String }
     */
    public String getLicInstanceId() {
        return licInstanceId;
    }

    /**
     * Sets the value of the licInstanceId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setLicInstanceId(String value) {
        this.licInstanceId = value;
    }

    /**
     * Gets the value of the pagination property.
     *
     * @return possible object is {@link Pagination }
     */
    public Pagination getPagination() {
        return pagination;
    }

    /**
     * Sets the value of the pagination property.
     *
     * @param value allowed object is {@link Pagination }
     */
    public void setPagination(Pagination value) {
        this.pagination = value;
    }

    /**
     * Gets the value of the select property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the select property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSelect().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link SelectDeviceInterface }
     */
    public List<SelectDeviceInterface> getSelect() {
        // Creating the list on first access lets callers add to it directly. From then on the
        // field is not null again unless JAXB resets it.
        if (select == null) {
            select = new ArrayList<SelectDeviceInterface>();
        }
        return this.select;
    }

    public String toString() {
        ToStringStrategy2 strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // A null locator marks this object as the root of the rendered property path.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        {
            String theLicInstanceId;
            theLicInstanceId = this.getLicInstanceId();
            // The last argument tells the strategy whether the field holds a value, so an unset id
            // can be rendered as unset.
            strategy.appendField(locator, this, "licInstanceId", buffer, theLicInstanceId, (this.licInstanceId != null));
        }
        {
            Pagination thePagination;
            thePagination = this.getPagination();
            strategy.appendField(locator, this, "pagination", buffer, thePagination, (this.pagination != null));
        }
        {
            List<SelectDeviceInterface> theSelect;
            // Reads the field before calling getSelect, because getSelect would create an empty
            // list and change the object just by printing it. Null and empty both reach the
            // strategy as unset. For example, a request whose list was fetched but never filled
            // prints the same as one whose list was never touched.
            theSelect = ((this.select != null) && (!this.select.isEmpty()) ? this.getSelect() : null);
            strategy.appendField(locator, this, "select", buffer, theSelect, ((this.select != null) && (!this.select.isEmpty())));
        }
        return buffer;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // Requires an exact class match, so a subclass instance is never equal to this one. A null
        // argument returns false before the cast is reached.
        if ((object == null) || (this.getClass() != object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final FindClientsRequest that = ((FindClientsRequest) object);
        {
            String lhsLicInstanceId;
            lhsLicInstanceId = this.getLicInstanceId();
            String rhsLicInstanceId;
            rhsLicInstanceId = that.getLicInstanceId();
            // The locators carry each property name so the strategy can tell where two objects
            // differ. The first mismatch ends the comparison.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "licInstanceId", lhsLicInstanceId), LocatorUtils.property(thatLocator, "licInstanceId", rhsLicInstanceId), lhsLicInstanceId, rhsLicInstanceId, (this.licInstanceId != null), (that.licInstanceId != null))) {
                return false;
            }
        }
        {
            Pagination lhsPagination;
            lhsPagination = this.getPagination();
            Pagination rhsPagination;
            rhsPagination = that.getPagination();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "pagination", lhsPagination), LocatorUtils.property(thatLocator, "pagination", rhsPagination), lhsPagination, rhsPagination, (this.pagination != null), (that.pagination != null))) {
                return false;
            }
        }
        {
            List<SelectDeviceInterface> lhsSelect;
            // Uses the same empty-as-unset rule as appendFields. A request with an empty list
            // equals one whose list is null, and neither side's list is created by the comparison.
            lhsSelect = ((this.select != null) && (!this.select.isEmpty()) ? this.getSelect() : null);
            List<SelectDeviceInterface> rhsSelect;
            rhsSelect = ((that.select != null) && (!that.select.isEmpty()) ? that.getSelect() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "select", lhsSelect), LocatorUtils.property(thatLocator, "select", rhsSelect), lhsSelect, rhsSelect, ((this.select != null) && (!this.select.isEmpty())), ((that.select != null) && (!that.select.isEmpty())))) {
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
        // Starts at 1 and lets the strategy fold in each field in element order. Reordering these
        // blocks changes every hash value, though equal objects still hash alike.
        int currentHashCode = 1;
        {
            String theLicInstanceId;
            theLicInstanceId = this.getLicInstanceId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "licInstanceId", theLicInstanceId), currentHashCode, theLicInstanceId, (this.licInstanceId != null));
        }
        {
            Pagination thePagination;
            thePagination = this.getPagination();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "pagination", thePagination), currentHashCode, thePagination, (this.pagination != null));
        }
        {
            List<SelectDeviceInterface> theSelect;
            theSelect = ((this.select != null) && (!this.select.isEmpty()) ? this.getSelect() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "select", theSelect), currentHashCode, theSelect, ((this.select != null) && (!this.select.isEmpty())));
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public FindClientsRequest withLicInstanceId(String value) {
        setLicInstanceId(value);
        return this;
    }

    public FindClientsRequest withPagination(Pagination value) {
        setPagination(value);
        return this;
    }

    // Appends rather than replaces: each call adds to any entries already present, duplicates
    // included. A null array is ignored, but null items inside it are added as they are.
    public FindClientsRequest withSelect(SelectDeviceInterface... values) {
        if (values != null) {
            for (SelectDeviceInterface value : values) {
                getSelect().add(value);
            }
        }
        return this;
    }

    public FindClientsRequest withSelect(Collection<SelectDeviceInterface> values) {
        if (values != null) {
            // A null collection is ignored; otherwise every element is appended after the existing
            // entries.
            getSelect().addAll(values);
        }
        return this;
    }

}

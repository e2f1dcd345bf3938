/*
 * Holds a request to find instances for an enterprise, which JAXB maps to the
 * findInstancesForEnterpriseRequest root element. It carries an enterprise id, optional
 * pagination, a list of instance selections and an optional includeIdentity flag, written in that
 * order. JAXB accesses the fields directly, so getSelect's lazy list creation happens only when
 * Java code asks for the list. toString, equals and hashCode each visit the four fields in the
 * same order through jaxb2-commons strategies. They share one rule: an empty select list counts
 * the same as a null one. The with methods change this object in place and return it so calls can
 * be chained.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.glservice.interfaces.wsdl.FindInstancesForEnterpriseRequestInterface;
import com.tellenix.glservice.interfaces.wsdl.SelectInstanceInterface;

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
@XmlType(name = "", propOrder = {"enterpriseId", "pagination", "select", "includeIdentity"})
@XmlRootElement(name = "findInstancesForEnterpriseRequest")
public class FindInstancesForEnterpriseRequest
    implements FindInstancesForEnterpriseRequestInterface, Equals2, HashCode2, ToString2 {

    // Required in the schema; the setter does not check for null, and a null id is reported to the
    // strategies as unset.
    @XmlElement(required = true)
    protected String enterpriseId;
    // Null means no pagination element is sent.
    protected Pagination pagination;
    // The list is declared with the interface type, so JAXB is given SelectInstance as the
    // concrete class to create for each unmarshalled entry. The field stays null until something
    // fills it.
    @XmlElement(type = com.tellenix.glservice.wsdl.SelectInstance.class)
    protected List<SelectInstanceInterface> select;
    // Boxed to allow three states; null leaves the element out of the message.
    protected Boolean includeIdentity;

    /**
     * Gets the value of the enterpriseId property.
     *
     * @return possible object is {@link String }
     */
    public String getEnterpriseId() {
        return enterpriseId;
    }

    /**
     * Sets the value of the enterpriseId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setEnterpriseId(String value) {
        this.enterpriseId = value;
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
     * {@link SelectInstanceInterface }
     */
    public List<SelectInstanceInterface> getSelect() {
        // Lazily creates the backing list, so the returned reference is live. Items added through
        // it become part of the request.
        if (select == null) {
            select = new ArrayList<SelectInstanceInterface>();
        }
        return this.select;
    }

    /**
     * Gets the value of the includeIdentity property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isIncludeIdentity() {
        // Can return null, which throws NullPointerException if a caller unboxes it into a
        // boolean.
        return includeIdentity;
    }

    /**
     * Sets the value of the includeIdentity property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setIncludeIdentity(Boolean value) {
        this.includeIdentity = value;
    }

    public String toString() {
        ToStringStrategy2 strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // A null locator makes this object the root of any nested property path the strategy
        // renders.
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
            String theEnterpriseId;
            theEnterpriseId = this.getEnterpriseId();
            // The final argument records whether the field is non-null, so the strategy can show
            // unset fields differently.
            strategy.appendField(locator, this, "enterpriseId", buffer, theEnterpriseId, (this.enterpriseId != null));
        }
        {
            Pagination thePagination;
            thePagination = this.getPagination();
            strategy.appendField(locator, this, "pagination", buffer, thePagination, (this.pagination != null));
        }
        {
            List<SelectInstanceInterface> theSelect;
            // Checks the field instead of calling getSelect first, so printing never creates an
            // empty list as a side effect. An empty list and a null one are both handed over as
            // unset.
            theSelect = ((this.select != null) && (!this.select.isEmpty()) ? this.getSelect() : null);
            strategy.appendField(locator, this, "select", buffer, theSelect, ((this.select != null) && (!this.select.isEmpty())));
        }
        {
            Boolean theIncludeIdentity;
            theIncludeIdentity = this.isIncludeIdentity();
            // The set flag keeps a missing includeIdentity distinguishable from an explicit false.
            strategy.appendField(locator, this, "includeIdentity", buffer, theIncludeIdentity, (this.includeIdentity != null));
        }
        return buffer;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // Class equality is exact, so subclasses never compare equal, and null is rejected before
        // the cast below.
        if ((object == null) || (this.getClass() != object.getClass())) {
            return false;
        }
        // The identity shortcut comes after the class check; it skips the field comparisons when
        // both references are the same object.
        if (this == object) {
            return true;
        }
        final FindInstancesForEnterpriseRequest that = ((FindInstancesForEnterpriseRequest) object);
        {
            String lhsEnterpriseId;
            lhsEnterpriseId = this.getEnterpriseId();
            String rhsEnterpriseId;
            rhsEnterpriseId = that.getEnterpriseId();
            // Fields are compared in element order with property locators, and the method returns
            // false at the first field the strategy reports as different.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "enterpriseId", lhsEnterpriseId), LocatorUtils.property(thatLocator, "enterpriseId", rhsEnterpriseId), lhsEnterpriseId, rhsEnterpriseId, (this.enterpriseId != null), (that.enterpriseId != null))) {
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
            List<SelectInstanceInterface> lhsSelect;
            // Neither list is created here. For example, a request whose list was fetched but left
            // empty equals one whose list was never touched, since both sides become null and
            // unset.
            lhsSelect = ((this.select != null) && (!this.select.isEmpty()) ? this.getSelect() : null);
            List<SelectInstanceInterface> rhsSelect;
            rhsSelect = ((that.select != null) && (!that.select.isEmpty()) ? that.getSelect() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "select", lhsSelect), LocatorUtils.property(thatLocator, "select", rhsSelect), lhsSelect, rhsSelect, ((this.select != null) && (!this.select.isEmpty())), ((that.select != null) && (!that.select.isEmpty())))) {
                return false;
            }
        }
        {
            Boolean lhsIncludeIdentity;
            lhsIncludeIdentity = this.isIncludeIdentity();
            Boolean rhsIncludeIdentity;
            rhsIncludeIdentity = that.isIncludeIdentity();
            // The flag is compared last, with its own set flags, so null against false is left to
            // the strategy.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "includeIdentity", lhsIncludeIdentity), LocatorUtils.property(thatLocator, "includeIdentity", rhsIncludeIdentity), lhsIncludeIdentity, rhsIncludeIdentity, (this.includeIdentity != null), (that.includeIdentity != null))) {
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
        // Starts at 1 and folds in all four fields in element order. The select list goes through
        // the same empty-as-null rule as equals, so equal requests hash alike.
        int currentHashCode = 1;
        {
            String theEnterpriseId;
            theEnterpriseId = this.getEnterpriseId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "enterpriseId", theEnterpriseId), currentHashCode, theEnterpriseId, (this.enterpriseId != null));
        }
        {
            Pagination thePagination;
            thePagination = this.getPagination();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "pagination", thePagination), currentHashCode, thePagination, (this.pagination != null));
        }
        {
            List<SelectInstanceInterface> theSelect;
            theSelect = ((this.select != null) && (!this.select.isEmpty()) ? this.getSelect() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "select", theSelect), currentHashCode, theSelect, ((this.select != null) && (!this.select.isEmpty())));
        }
        {
            Boolean theIncludeIdentity;
            theIncludeIdentity = this.isIncludeIdentity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "includeIdentity", theIncludeIdentity), currentHashCode, theIncludeIdentity, (this.includeIdentity != null));
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public FindInstancesForEnterpriseRequest withEnterpriseId(String value) {
        setEnterpriseId(value);
        return this;
    }

    public FindInstancesForEnterpriseRequest withPagination(Pagination value) {
        setPagination(value);
        return this;
    }

    // Adds each given item after any existing entries; nothing is replaced and duplicates are
    // kept. A null array is skipped, while null items within it are added.
    public FindInstancesForEnterpriseRequest withSelect(SelectInstanceInterface... values) {
        if (values != null) {
            for (SelectInstanceInterface value : values) {
                getSelect().add(value);
            }
        }
        return this;
    }

    public FindInstancesForEnterpriseRequest withSelect(Collection<SelectInstanceInterface> values) {
        // A null collection is skipped; otherwise all its elements are appended in iteration
        // order.
        if (values != null) {
            getSelect().addAll(values);
        }
        return this;
    }

    // Passing null clears the flag, so the element is omitted when the request is marshalled.
    public FindInstancesForEnterpriseRequest withIncludeIdentity(Boolean value) {
        setIncludeIdentity(value);
        return this;
    }

}

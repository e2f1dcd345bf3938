/*
 * Builds the root XML element for a request that counts the instances of one enterprise, holding a
 * required enterprise id and an optional, repeatable list of select entries. It also implements
 * CountInstancesForEnterpriseRequestInterface, so code can use it through that interface. The
 * select list is typed by SelectInstanceInterface but bound to SelectInstance for XML; getSelect
 * creates it lazily and the with* methods append to it. toString, equals and hashCode visit
 * enterpriseId and then select through the jaxb2-basics strategies, treating an absent select list
 * and an empty one alike.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.glservice.interfaces.wsdl.CountInstancesForEnterpriseRequestInterface;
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
@XmlType(name = "", propOrder = {
    "enterpriseId",
    "select"
})
@XmlRootElement(name = "countInstancesForEnterpriseRequest")
public class CountInstancesForEnterpriseRequest
    implements CountInstancesForEnterpriseRequestInterface, Equals2, HashCode2, ToString2
{

    // Declared required, but the field starts null and nothing here rejects null; the strategy
    // methods pass a not-null flag for it.
    @XmlElement(required = true)
    protected String enterpriseId;
    // type = SelectInstance.class names the concrete class JAXB uses for each select element,
    // because the declared element type is an interface and can't be instantiated on unmarshal.
    @XmlElement(type = SelectInstance.class)
    protected List<SelectInstanceInterface> select;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String value) {
        this.enterpriseId = value;
    }

    // Creates and stores an empty list on the first call, so it never returns null; the returned
    // list is live, and adding to it changes this request.
    public List<SelectInstanceInterface> getSelect() {
        if (select == null) {
            select = new ArrayList<SelectInstanceInterface>();
        }
        return this.select;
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
            String theEnterpriseId;
            theEnterpriseId = this.getEnterpriseId();
            strategy.appendField(locator, this, "enterpriseId", buffer, theEnterpriseId, (this.enterpriseId!= null));
        }
        {
            List<SelectInstanceInterface> theSelect;
            // Checks the field before calling getSelect, so printing never allocates the list; an
            // empty list is passed as null with the set flag false.
            theSelect = (((this.select!= null)&&(!this.select.isEmpty()))?this.getSelect(): null);
            strategy.appendField(locator, this, "select", buffer, theSelect, ((this.select!= null)&&(!this.select.isEmpty())));
        }
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // Requires an exact class match; the identity shortcut runs only after that check.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final CountInstancesForEnterpriseRequest that = ((CountInstancesForEnterpriseRequest) object);
        {
            String lhsEnterpriseId;
            lhsEnterpriseId = this.getEnterpriseId();
            String rhsEnterpriseId;
            rhsEnterpriseId = that.getEnterpriseId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "enterpriseId", lhsEnterpriseId), LocatorUtils.property(thatLocator, "enterpriseId", rhsEnterpriseId), lhsEnterpriseId, rhsEnterpriseId, (this.enterpriseId!= null), (that.enterpriseId!= null))) {
                return false;
            }
        }
        {
            List<SelectInstanceInterface> lhsSelect;
            // An empty list and a null one both become null with the flag false, so a request that
            // never touched select equals one whose list getSelect created and left empty.
            lhsSelect = (((this.select!= null)&&(!this.select.isEmpty()))?this.getSelect(): null);
            List<SelectInstanceInterface> rhsSelect;
            rhsSelect = (((that.select!= null)&&(!that.select.isEmpty()))?that.getSelect(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "select", lhsSelect), LocatorUtils.property(thatLocator, "select", rhsSelect), lhsSelect, rhsSelect, ((this.select!= null)&&(!this.select.isEmpty())), ((that.select!= null)&&(!that.select.isEmpty())))) {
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
        // Seed 1 is folded with enterpriseId and then select; keep this in step with equals so
        // that equal requests hash alike.
        int currentHashCode = 1;
        {
            String theEnterpriseId;
            theEnterpriseId = this.getEnterpriseId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "enterpriseId", theEnterpriseId), currentHashCode, theEnterpriseId, (this.enterpriseId!= null));
        }
        {
            List<SelectInstanceInterface> theSelect;
            // Applies the same empty-to-null collapse as equals, so the two requests in the case
            // above also share a hash.
            theSelect = (((this.select!= null)&&(!this.select.isEmpty()))?this.getSelect(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "select", theSelect), currentHashCode, theSelect, ((this.select!= null)&&(!this.select.isEmpty())));
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public CountInstancesForEnterpriseRequest withEnterpriseId(String value) {
        setEnterpriseId(value);
        return this;
    }

    // Appends rather than replaces: withSelect(a).withSelect(b) leaves [a, b]. A null array is
    // ignored, but null elements inside it are added.
    public CountInstancesForEnterpriseRequest withSelect(SelectInstanceInterface... values) {
        if (values!= null) {
            for (SelectInstanceInterface value: values) {
                getSelect().add(value);
            }
        }
        return this;
    }

    // Also appends, and skips a null collection; the elements are added to this request's own
    // list, so later changes to the passed collection don't reach it, though the element objects
    // themselves are shared.
    public CountInstancesForEnterpriseRequest withSelect(Collection<SelectInstanceInterface> values) {
        if (values!= null) {
            getSelect().addAll(values);
        }
        return this;
    }

}

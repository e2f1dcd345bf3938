/*
 * JAXB root element allEnterprisesResponse, holding a list of enterprise id strings, with
 * toString, equals and hashCode built from jaxb2-basics strategies. The list is created lazily by
 * its getter, so the field stays null until it is first read or added to. All three operations
 * treat a null list and an empty list alike: each passes null with an unset flag to its strategy.
 * So a response whose list was never touched hashes and prints the same as one whose list was read
 * but left empty.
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
    "enterpriseId"
})
@XmlRootElement(name = "allEnterprisesResponse")
public class AllEnterprisesResponse
    implements Equals2, HashCode2, ToString2
{

    protected List<String> enterpriseId;

    // Returns the live list, not a copy. Callers add to it directly, and both with methods fill it
    // this way. The first call on a null field allocates an empty ArrayList.
    public List<String> getEnterpriseId() {
        if (enterpriseId == null) {
            enterpriseId = new ArrayList<String>();
        }
        return this.enterpriseId;
    }

    @Override
    public String toString() {
        // Renders through the shared JAXB strategy, with a null locator as the root of the
        // property path.
        final ToStringStrategy2 strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        // appendStart and appendEnd bracket whatever appendFields writes, so the field text always
        // sits inside the object's framing.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        {
            List<String> theEnterpriseId;
            // An empty list is given as null and unset, so it prints like a list that was never
            // created. The getter cannot allocate here, because it is only reached when the field
            // is already non-null.
            theEnterpriseId = (((this.enterpriseId!= null)&&(!this.enterpriseId.isEmpty()))?this.getEnterpriseId(): null);
            strategy.appendField(locator, this, "enterpriseId", buffer, theEnterpriseId, ((this.enterpriseId!= null)&&(!this.enterpriseId.isEmpty())));
        }
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // Requires exactly the same runtime class, not instanceof, so a subclass instance never
        // equals this type.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final AllEnterprisesResponse that = ((AllEnterprisesResponse) object);
        {
            List<String> lhsEnterpriseId;
            lhsEnterpriseId = (((this.enterpriseId!= null)&&(!this.enterpriseId.isEmpty()))?this.getEnterpriseId(): null);
            List<String> rhsEnterpriseId;
            rhsEnterpriseId = (((that.enterpriseId!= null)&&(!that.enterpriseId.isEmpty()))?that.getEnterpriseId(): null);
            // The locators record the path to enterpriseId for strategies that report where two
            // objects differ. Each side is normalised from empty to null before comparing.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "enterpriseId", lhsEnterpriseId), LocatorUtils.property(thatLocator, "enterpriseId", rhsEnterpriseId), lhsEnterpriseId, rhsEnterpriseId, ((this.enterpriseId!= null)&&(!this.enterpriseId.isEmpty())), ((that.enterpriseId!= null)&&(!that.enterpriseId.isEmpty())))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object object) {
        // Uses the shared JAXB strategy with null locators, as hashCode() does, so the two stay
        // consistent.
        final EqualsStrategy2 strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy2 strategy) {
        // Starts from 1 and lets the strategy fold in the single property. A null or empty list
        // contributes as null with an unset flag.
        int currentHashCode = 1;
        {
            List<String> theEnterpriseId;
            theEnterpriseId = (((this.enterpriseId!= null)&&(!this.enterpriseId.isEmpty()))?this.getEnterpriseId(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "enterpriseId", theEnterpriseId), currentHashCode, theEnterpriseId, ((this.enterpriseId!= null)&&(!this.enterpriseId.isEmpty())));
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public AllEnterprisesResponse withEnterpriseId(String... values) {
        // A null array adds nothing. Null elements inside a non-null array are added as null
        // entries.
        if (values!= null) {
            for (String value: values) {
                getEnterpriseId().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored. Otherwise every element is appended after those already
    // present, so repeated calls accumulate rather than replace.
    public AllEnterprisesResponse withEnterpriseId(Collection<String> values) {
        if (values!= null) {
            getEnterpriseId().addAll(values);
        }
        return this;
    }

}

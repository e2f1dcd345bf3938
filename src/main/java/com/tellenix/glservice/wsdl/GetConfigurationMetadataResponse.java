/*
 * Holds the ConfigGroup entries of a getConfigurationMetadataResponse XML element, with JAXB
 * binding the group field itself. getGroup creates the list when first needed, and both withGroup
 * overloads append to it and return the response. toString, equals and hashCode go through
 * jaxb2-commons strategies. Each of them replaces a null or empty list with null and a false flag,
 * so responses with no groups always match each other.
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
    "group"
})
@XmlRootElement(name = "getConfigurationMetadataResponse")
public class GetConfigurationMetadataResponse
    implements Equals2, HashCode2, ToString2
{

    // Starts out null, and there is no setter. Groups are changed only by mutating the list from
    // getGroup or by the with methods.
    protected List<ConfigGroup> group;

    // Allocates an ArrayList only if the field is still null, then returns that live list to the
    // caller.
    public List<ConfigGroup> getGroup() {
        if (group == null) {
            group = new ArrayList<ConfigGroup>();
        }
        return this.group;
    }

    // Runs the append chain into a new buffer, starting with a null locator for the root object.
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
            List<ConfigGroup> theGroup;
            // Checks the field before touching the getter so that printing does not create a list.
            // An empty list is printed as absent.
            theGroup = (((this.group!= null)&&(!this.group.isEmpty()))?this.getGroup(): null);
            strategy.appendField(locator, this, "group", buffer, theGroup, ((this.group!= null)&&(!this.group.isEmpty())));
        }
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // Compares getClass results, so instances of subclasses are never equal to this class.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final GetConfigurationMetadataResponse that = ((GetConfigurationMetadataResponse) object);
        {
            List<ConfigGroup> lhsGroup;
            lhsGroup = (((this.group!= null)&&(!this.group.isEmpty()))?this.getGroup(): null);
            List<ConfigGroup> rhsGroup;
            rhsGroup = (((that.group!= null)&&(!that.group.isEmpty()))?that.getGroup(): null);
            // Normalizing both sides means, for example, that a response built with withGroup()
            // and no arguments, whose list exists but is empty, equals one whose list was never
            // created.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "group", lhsGroup), LocatorUtils.property(thatLocator, "group", rhsGroup), lhsGroup, rhsGroup, ((this.group!= null)&&(!this.group.isEmpty())), ((that.group!= null)&&(!that.group.isEmpty())))) {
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
        // Starts at 1 and applies the same null-for-empty rule as equals, so equal responses hash
        // the same.
        int currentHashCode = 1;
        {
            List<ConfigGroup> theGroup;
            theGroup = (((this.group!= null)&&(!this.group.isEmpty()))?this.getGroup(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "group", theGroup), currentHashCode, theGroup, ((this.group!= null)&&(!this.group.isEmpty())));
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Adds each group in argument order. A null array is ignored, but null elements inside it are
    // stored.
    public GetConfigurationMetadataResponse withGroup(ConfigGroup... values) {
        if (values!= null) {
            for (ConfigGroup value: values) {
                getGroup().add(value);
            }
        }
        return this;
    }

    // Copies the whole collection in with addAll. A null collection leaves the field as it was,
    // while an empty one still allocates the list.
    public GetConfigurationMetadataResponse withGroup(Collection<ConfigGroup> values) {
        if (values!= null) {
            getGroup().addAll(values);
        }
        return this;
    }

}

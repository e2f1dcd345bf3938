/*
 * Carries the feature list of a findFeaturesResponse XML element, which JAXB binds through the
 * feature field itself. getFeature creates the list on first use, and withFeature adds to that
 * same list and returns the object for chaining. toString, equals and hashCode delegate to
 * jaxb2-commons strategies. Each of them first turns an unset or empty list into null with a false
 * flag, so emptiness never makes two responses differ.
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
    "feature"
})
@XmlRootElement(name = "findFeaturesResponse")
public class FindFeaturesResponse
    implements Equals2, HashCode2, ToString2
{

    // Null until first accessed or filled by JAXB, and it has no setter. Replacing the contents
    // means clearing and refilling the returned list.
    protected List<Feature> feature;

    // Hands back the stored list itself, allocating an empty ArrayList only when none exists yet.
    public List<Feature> getFeature() {
        if (feature == null) {
            feature = new ArrayList<Feature>();
        }
        return this.feature;
    }

    @Override
    public String toString() {
        final ToStringStrategy2 strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Writes the strategy's start marker, then the fields, then the end marker into the caller's
    // buffer, and returns that same buffer.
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
            List<Feature> theFeature;
            // Reads the field directly so that printing leaves an unset list unset. An empty list
            // is printed as if it were absent.
            theFeature = (((this.feature!= null)&&(!this.feature.isEmpty()))?this.getFeature(): null);
            strategy.appendField(locator, this, "feature", buffer, theFeature, ((this.feature!= null)&&(!this.feature.isEmpty())));
        }
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // The class test comes before the identity test, but an object always passes it against
        // itself, so the result is the same either way.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final FindFeaturesResponse that = ((FindFeaturesResponse) object);
        {
            List<Feature> lhsFeature;
            lhsFeature = (((this.feature!= null)&&(!this.feature.isEmpty()))?this.getFeature(): null);
            List<Feature> rhsFeature;
            rhsFeature = (((that.feature!= null)&&(!that.feature.isEmpty()))?that.getFeature(): null);
            // Two responses whose lists are each null or empty give the strategy identical inputs
            // and pass this check. Otherwise the strategy compares the two lists.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "feature", lhsFeature), LocatorUtils.property(thatLocator, "feature", rhsFeature), lhsFeature, rhsFeature, ((this.feature!= null)&&(!this.feature.isEmpty())), ((that.feature!= null)&&(!that.feature.isEmpty())))) {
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
        // Folds the normalized list into a seed of 1. An empty list and a null one feed the
        // strategy the same null value with a false flag.
        int currentHashCode = 1;
        {
            List<Feature> theFeature;
            theFeature = (((this.feature!= null)&&(!this.feature.isEmpty()))?this.getFeature(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "feature", theFeature), currentHashCode, theFeature, ((this.feature!= null)&&(!this.feature.isEmpty())));
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Adds the features one by one in argument order. A null array does nothing, and null elements
    // are stored as given.
    public FindFeaturesResponse withFeature(Feature... values) {
        if (values!= null) {
            for (Feature value: values) {
                getFeature().add(value);
            }
        }
        return this;
    }

    // Adds the collection's elements in its iteration order. A null collection leaves the field
    // untouched, but an empty one still creates the list through getFeature, which equals and
    // hashCode then treat as unset.
    public FindFeaturesResponse withFeature(Collection<Feature> values) {
        if (values!= null) {
            getFeature().addAll(values);
        }
        return this;
    }

}

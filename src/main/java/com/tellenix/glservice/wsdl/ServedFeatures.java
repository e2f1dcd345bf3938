/*
 * Wraps a list of Feature objects as the servedFeatures XML type, bound by field. The getter
 * creates the list lazily and hands out the live list for callers to edit, and the with-methods
 * append through that getter. equals, hashCode and toString read the field directly and treat a
 * null list and an empty list alike, passing null and a false "is set" flag in both cases. So
 * merely calling the getter never changes equality, the hash or the printed form.
 */
package com.tellenix.glservice.wsdl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 * Field access lets JAXB fill and read servedFeature directly, without going through the lazy
 * getter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "servedFeatures", propOrder = {
    "servedFeature"
})
public class ServedFeatures
    implements Equals2, HashCode2, ToString2
{

    // Stays null until the getter or a with-method runs, or until JAXB fills it. There is no
    // setter, so replacing the contents means editing the list in place.
    protected List<Feature> servedFeature;

    /**
     * Gets the value of the servedFeature property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the servedFeature property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getServedFeature().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Feature }
     * 
     * 
     */
    public List<Feature> getServedFeature() {
        // The first call allocates an empty ArrayList, and later calls return that same instance,
        // so edits made through the returned list persist in this object.
        if (servedFeature == null) {
            servedFeature = new ArrayList<Feature>();
        }
        return this.servedFeature;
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
            List<Feature> theServedFeature;
            // Checking the field before calling the getter avoids allocating a list just to print
            // it; an empty list prints as if unset.
            theServedFeature = (((this.servedFeature != null)&&(!this.servedFeature.isEmpty()))?this.getServedFeature(): null);
            strategy.appendField(locator, this, "servedFeature", buffer, theServedFeature, ((this.servedFeature != null)&&(!this.servedFeature.isEmpty())));
        }
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final ServedFeatures that = ((ServedFeatures) object);
        {
            List<Feature> lhsServedFeature;
            // Normalising empty to null on both sides means an object whose getter created an
            // empty list still equals one that never allocated it.
            lhsServedFeature = (((this.servedFeature != null)&&(!this.servedFeature.isEmpty()))?this.getServedFeature(): null);
            List<Feature> rhsServedFeature;
            rhsServedFeature = (((that.servedFeature != null)&&(!that.servedFeature.isEmpty()))?that.getServedFeature(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "servedFeature", lhsServedFeature), LocatorUtils.property(thatLocator, "servedFeature", rhsServedFeature), lhsServedFeature, rhsServedFeature, ((this.servedFeature != null)&&(!this.servedFeature.isEmpty())), ((that.servedFeature != null)&&(!that.servedFeature.isEmpty())))) {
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
        int currentHashCode = 1;
        {
            List<Feature> theServedFeature;
            // The same empty-to-null normalisation as in equals keeps hashCode consistent with it:
            // null and empty lists hash alike.
            theServedFeature = (((this.servedFeature != null)&&(!this.servedFeature.isEmpty()))?this.getServedFeature(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "servedFeature", theServedFeature), currentHashCode, theServedFeature, ((this.servedFeature != null)&&(!this.servedFeature.isEmpty())));
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // A null array is ignored, and an empty one adds nothing without allocating the list; null
    // elements inside a non-null array are added as they are.
    public ServedFeatures withServedFeature(Feature... values) {
        if (values!= null) {
            for (Feature value: values) {
                getServedFeature().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored; otherwise addAll appends every element in order, e.g. two
    // values added to a list of three leave five. The list is allocated even when the collection
    // is empty.
    public ServedFeatures withServedFeature(Collection<Feature> values) {
        if (values!= null) {
            getServedFeature().addAll(values);
        }
        return this;
    }

}

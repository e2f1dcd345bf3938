/*
 * Holds the body of the getConfigurationRequest XML element: a required configuration-set
 * identifier followed by a list of items, which JAXB maps field by field in the order configSetId,
 * item. The item list is created lazily by its getter and has no setter, so callers and the
 * withItem methods both add to the same live list. Equality, hashing and string output all go
 * through jaxb2-commons strategy objects, and each of them treats an empty item list the same as
 * an absent one. The plain equals, hashCode and toString overrides pick the default JAXB strategy
 * and delegate to the versions that take a locator.
 */
package com.tellenix.glservice.wsdl;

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
    "configSetId",
    "item"
})
@XmlRootElement(name = "getConfigurationRequest")
public class GetConfigurationRequest
    implements Equals2, HashCode2, ToString2
{

    // Marked required, so the schema expects this element, but the field can still be null in
    // memory until it is set.
    @XmlElement(required = true)
    protected ConfigSetId configSetId;
    // Stays null until getItem is first called or JAXB fills it directly, since access is by
    // field.
    protected List<GetConfigItem> item;

    public ConfigSetId getConfigSetId() {
        return configSetId;
    }

    public void setConfigSetId(ConfigSetId value) {
        this.configSetId = value;
    }

    // Returns the stored list itself, not a copy, so whatever is added to the returned list is
    // what gets marshalled. The first call swaps null for a new ArrayList; equals and hashCode
    // treat empty and null alike, so this does not change equality.
    public List<GetConfigItem> getItem() {
        if (item == null) {
            item = new ArrayList<GetConfigItem>();
        }
        return this.item;
    }

    @Override
    public String toString() {
        final ToStringStrategy2 strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Builds the text into a fresh StringBuilder with the default JAXB strategy and no
        // locator, then returns its contents.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        // The strategy writes the opening and closing markers, while appendFields writes only the
        // fields, so appendFields can also be called on its own.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        {
            ConfigSetId theConfigSetId;
            theConfigSetId = this.getConfigSetId();
            strategy.appendField(locator, this, "configSetId", buffer, theConfigSetId, (this.configSetId!= null));
        }
        {
            List<GetConfigItem> theItem;
            // An empty list is passed as null with a false presence flag, so an empty item list
            // and an unset one produce the same output.
            theItem = (((this.item!= null)&&(!this.item.isEmpty()))?this.getItem(): null);
            strategy.appendField(locator, this, "item", buffer, theItem, ((this.item!= null)&&(!this.item.isEmpty())));
        }
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // Uses getClass rather than instanceof, so an object of a subclass never equals a plain
        // GetConfigurationRequest; the null and class test runs before the same-instance shortcut.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final GetConfigurationRequest that = ((GetConfigurationRequest) object);
        {
            ConfigSetId lhsConfigSetId;
            lhsConfigSetId = this.getConfigSetId();
            ConfigSetId rhsConfigSetId;
            rhsConfigSetId = that.getConfigSetId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "configSetId", lhsConfigSetId), LocatorUtils.property(thatLocator, "configSetId", rhsConfigSetId), lhsConfigSetId, rhsConfigSetId, (this.configSetId!= null), (that.configSetId!= null))) {
                return false;
            }
        }
        {
            List<GetConfigItem> lhsItem;
            // Both sides map an empty list to null. A request with item == null equals one with an
            // empty list, while a list of one item against an empty list differs, because only one
            // side is present.
            lhsItem = (((this.item!= null)&&(!this.item.isEmpty()))?this.getItem(): null);
            List<GetConfigItem> rhsItem;
            rhsItem = (((that.item!= null)&&(!that.item.isEmpty()))?that.getItem(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "item", lhsItem), LocatorUtils.property(thatLocator, "item", rhsItem), lhsItem, rhsItem, ((this.item!= null)&&(!this.item.isEmpty())), ((that.item!= null)&&(!that.item.isEmpty())))) {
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
        // Starts at 1, and the strategy folds each field into the running value in declaration
        // order, so reordering these blocks changes every result.
        int currentHashCode = 1;
        {
            ConfigSetId theConfigSetId;
            theConfigSetId = this.getConfigSetId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "configSetId", theConfigSetId), currentHashCode, theConfigSetId, (this.configSetId!= null));
        }
        {
            List<GetConfigItem> theItem;
            // Normalises empty to null in the same way equals does, so objects that are equal get
            // equal hashes.
            theItem = (((this.item!= null)&&(!this.item.isEmpty()))?this.getItem(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "item", theItem), currentHashCode, theItem, ((this.item!= null)&&(!this.item.isEmpty())));
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public GetConfigurationRequest withConfigSetId(ConfigSetId value) {
        setConfigSetId(value);
        return this;
    }

    // Appends rather than replaces. A null array adds nothing; otherwise each element of the array
    // is added in order, null elements included.
    public GetConfigurationRequest withItem(GetConfigItem... values) {
        if (values!= null) {
            for (GetConfigItem value: values) {
                getItem().add(value);
            }
        }
        return this;
    }

    // Adds every element of the collection after the existing items; a null collection is ignored.
    public GetConfigurationRequest withItem(Collection<GetConfigItem> values) {
        if (values!= null) {
            getItem().addAll(values);
        }
        return this;
    }

}

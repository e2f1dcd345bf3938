/*
 * Builds the dropClientsRequest XML element from a required licInstanceId and a repeating list of
 * clientId entries, both bound by JAXB directly through the fields. The list is created only when
 * first fetched, and no setter exists, so callers change it through the list that getClientId
 * returns or through the two withClientId methods, which append. toString, equals and hashCode
 * treat a null list and an empty list alike as unset, so a request whose list was never touched
 * and one whose list was fetched but left empty print, compare and hash the same.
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
    "licInstanceId",
    "clientId"
})
@XmlRootElement(name = "dropClientsRequest")
public class DropClientsRequest
    implements Equals2, HashCode2, ToString2
{

    @XmlElement(required = true)
    protected String licInstanceId;
    // Stays null until getClientId first runs. In equals and hashCode a null list counts the same
    // as an empty one.
    protected List<ClientId> clientId;

    public String getLicInstanceId() {
        return licInstanceId;
    }

    public void setLicInstanceId(String value) {
        this.licInstanceId = value;
    }

    // Creates an empty ArrayList on first call and returns that live list. Additions made through
    // it are what JAXB writes, each one as a repeated clientId element.
    public List<ClientId> getClientId() {
        if (clientId == null) {
            clientId = new ArrayList<ClientId>();
        }
        return this.clientId;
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
            String theLicInstanceId;
            theLicInstanceId = this.getLicInstanceId();
            strategy.appendField(locator, this, "licInstanceId", buffer, theLicInstanceId, (this.licInstanceId!= null));
        }
        {
            List<ClientId> theClientId;
            // The guard calls getClientId only when the list already has entries, so printing
            // never creates a list as a side effect. Null and empty are both passed as null with a
            // false set flag.
            theClientId = (((this.clientId!= null)&&(!this.clientId.isEmpty()))?this.getClientId(): null);
            strategy.appendField(locator, this, "clientId", buffer, theClientId, ((this.clientId!= null)&&(!this.clientId.isEmpty())));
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
        final DropClientsRequest that = ((DropClientsRequest) object);
        {
            String lhsLicInstanceId;
            lhsLicInstanceId = this.getLicInstanceId();
            String rhsLicInstanceId;
            rhsLicInstanceId = that.getLicInstanceId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "licInstanceId", lhsLicInstanceId), LocatorUtils.property(thatLocator, "licInstanceId", rhsLicInstanceId), lhsLicInstanceId, rhsLicInstanceId, (this.licInstanceId!= null), (that.licInstanceId!= null))) {
                return false;
            }
        }
        {
            List<ClientId> lhsClientId;
            // Example: this.clientId is null and that.clientId is an empty list. Both sides become
            // null with false flags, so the strategy sees the same input and this field does not
            // make the requests unequal.
            lhsClientId = (((this.clientId!= null)&&(!this.clientId.isEmpty()))?this.getClientId(): null);
            List<ClientId> rhsClientId;
            rhsClientId = (((that.clientId!= null)&&(!that.clientId.isEmpty()))?that.getClientId(): null);
            // The set flags use the same null-or-empty rule as the values, so the strategy never
            // gets a non-null list marked unset.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "clientId", lhsClientId), LocatorUtils.property(thatLocator, "clientId", rhsClientId), lhsClientId, rhsClientId, ((this.clientId!= null)&&(!this.clientId.isEmpty())), ((that.clientId!= null)&&(!that.clientId.isEmpty())))) {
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
            String theLicInstanceId;
            theLicInstanceId = this.getLicInstanceId();
            // Starts from 1 and folds in licInstanceId first. The list then follows with the same
            // null-or-empty rule equals uses, so requests that compare equal also hash alike.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "licInstanceId", theLicInstanceId), currentHashCode, theLicInstanceId, (this.licInstanceId!= null));
        }
        {
            List<ClientId> theClientId;
            theClientId = (((this.clientId!= null)&&(!this.clientId.isEmpty()))?this.getClientId(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "clientId", theClientId), currentHashCode, theClientId, ((this.clientId!= null)&&(!this.clientId.isEmpty())));
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public DropClientsRequest withLicInstanceId(String value) {
        setLicInstanceId(value);
        return this;
    }

    // Appends each argument to any existing entries rather than replacing them.
    // withClientId(a).withClientId(b) leaves [a, b], duplicates are kept, and a null array adds
    // nothing, though a null element inside the array is added.
    public DropClientsRequest withClientId(ClientId... values) {
        if (values!= null) {
            for (ClientId value: values) {
                getClientId().add(value);
            }
        }
        return this;
    }

    // Also appends through addAll. A null collection is ignored, while an empty one leaves the
    // list created but still empty.
    public DropClientsRequest withClientId(Collection<ClientId> values) {
        if (values!= null) {
            getClientId().addAll(values);
        }
        return this;
    }

}

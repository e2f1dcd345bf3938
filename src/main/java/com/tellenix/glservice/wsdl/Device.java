/*
 * Holds one device record that JAXB binds field by field as the named type device, with nine child
 * elements in the order propOrder lists them. Two of those elements, machineType and type, pass
 * through adapters so that their XML form is a string. Plain getters, setters and chaining with*
 * methods fill the record. toString, equals and hashCode each walk the same nine fields in that
 * order and hand each one to a jaxb2-basics strategy with a flag saying whether it is set. A field
 * added or removed must change all three, or equal records could print or hash differently. The
 * class has no @XmlRootElement, so it is marshalled as a child element of some other type rather
 * than as a document root.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.glservice.types.HostClass;
import com.tellenix.lm.SharedConstants;

import java.util.Calendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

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
 * <p>Java class for device complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "device", propOrder = {
    "expiry",
    "updateTime",
    "hostid",
    "machineType",
    "name",
    "type",
    "uuid",
    "correlationId",
    "servedFeatures"
})
public class Device
    implements Equals2, HashCode2, ToString2
{

    // Optional element mapped to xs:dateTime. Null means absent, and every strategy call is then
    // told the field is unset.
    @XmlSchemaType(name = "dateTime")
    protected Calendar expiry;
    // Required in the schema, but the setter still accepts null, and nothing here checks it before
    // marshalling.
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected Calendar updateTime;
    @XmlElement(required = true)
    protected Hostid hostid;
    // Written in XML as a string through Adapter4, which JAXB calls on both read and write, so the
    // enum value never appears in the XML directly.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(Adapter4.class)
    protected SharedConstants.MachineType machineType;
    protected String name;
    // Handled like machineType, but through Adapter2, so it also appears in XML as a string.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(Adapter2.class)
    protected HostClass type;
    protected String uuid;
    protected String correlationId;
    protected ServedFeatures servedFeatures;

    public Calendar getExpiry() {
        return expiry;
    }

    // Stores the reference it is given. Changing that Calendar later also changes this record's
    // equality and hash code.
    public void setExpiry(Calendar value) {
        this.expiry = value;
    }

    public Calendar getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Calendar value) {
        this.updateTime = value;
    }

    public Hostid getHostid() {
        return hostid;
    }

    public void setHostid(Hostid value) {
        this.hostid = value;
    }

    public SharedConstants.MachineType getMachineType() {
        return machineType;
    }

    public void setMachineType(SharedConstants.MachineType value) {
        this.machineType = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public HostClass getType() {
        return type;
    }

    public void setType(HostClass value) {
        this.type = value;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String value) {
        this.uuid = value;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String value) {
        this.correlationId = value;
    }

    public ServedFeatures getServedFeatures() {
        return servedFeatures;
    }

    public void setServedFeatures(ServedFeatures value) {
        this.servedFeatures = value;
    }

    @Override
    public String toString() {
        // Starts from a fresh buffer with no locator. All output comes from append, so printing a
        // nested Device gives the same layout.
        final ToStringStrategy2 strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        // The strategy writes the opening and closing around the fields that appendFields adds in
        // between.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy2 strategy) {
        {
            Calendar theExpiry;
            theExpiry = this.getExpiry();
            // Fields are written in propOrder order. Each one carries a set flag, which is false
            // when the value is null, so the strategy can tell an empty field from a set one.
            strategy.appendField(locator, this, "expiry", buffer, theExpiry, (this.expiry!= null));
        }
        {
            Calendar theUpdateTime;
            theUpdateTime = this.getUpdateTime();
            strategy.appendField(locator, this, "updateTime", buffer, theUpdateTime, (this.updateTime!= null));
        }
        {
            Hostid theHostid;
            theHostid = this.getHostid();
            // hostid is given to the strategy as an object, so its text comes from the strategy's
            // handling of that type.
            strategy.appendField(locator, this, "hostid", buffer, theHostid, (this.hostid!= null));
        }
        {
            SharedConstants.MachineType theMachineType;
            theMachineType = this.getMachineType();
            strategy.appendField(locator, this, "machineType", buffer, theMachineType, (this.machineType!= null));
        }
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName, (this.name!= null));
        }
        {
            HostClass theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType, (this.type!= null));
        }
        {
            String theUuid;
            theUuid = this.getUuid();
            strategy.appendField(locator, this, "uuid", buffer, theUuid, (this.uuid!= null));
        }
        {
            String theCorrelationId;
            theCorrelationId = this.getCorrelationId();
            strategy.appendField(locator, this, "correlationId", buffer, theCorrelationId, (this.correlationId!= null));
        }
        {
            ServedFeatures theServedFeatures;
            theServedFeatures = this.getServedFeatures();
            strategy.appendField(locator, this, "servedFeatures", buffer, theServedFeatures, (this.servedFeatures!= null));
        }
        return buffer;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy2 strategy) {
        // Null, any other class and any subclass all give false before the identity shortcut is
        // tried.
        if ((object == null)||(this.getClass()!= object.getClass())) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The cast cannot fail, because the class check above already matched the exact class.
        final Device that = ((Device) object);
        {
            Calendar lhsExpiry;
            lhsExpiry = this.getExpiry();
            Calendar rhsExpiry;
            rhsExpiry = that.getExpiry();
            // Fields are compared one at a time, and the first mismatch returns false. For
            // example, two devices that differ only in correlationId pass the first seven blocks
            // and fail at the eighth.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "expiry", lhsExpiry), LocatorUtils.property(thatLocator, "expiry", rhsExpiry), lhsExpiry, rhsExpiry, (this.expiry!= null), (that.expiry!= null))) {
                return false;
            }
        }
        {
            Calendar lhsUpdateTime;
            lhsUpdateTime = this.getUpdateTime();
            Calendar rhsUpdateTime;
            rhsUpdateTime = that.getUpdateTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "updateTime", lhsUpdateTime), LocatorUtils.property(thatLocator, "updateTime", rhsUpdateTime), lhsUpdateTime, rhsUpdateTime, (this.updateTime!= null), (that.updateTime!= null))) {
                return false;
            }
        }
        {
            Hostid lhsHostid;
            lhsHostid = this.getHostid();
            Hostid rhsHostid;
            rhsHostid = that.getHostid();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "hostid", lhsHostid), LocatorUtils.property(thatLocator, "hostid", rhsHostid), lhsHostid, rhsHostid, (this.hostid!= null), (that.hostid!= null))) {
                return false;
            }
        }
        {
            SharedConstants.MachineType lhsMachineType;
            lhsMachineType = this.getMachineType();
            SharedConstants.MachineType rhsMachineType;
            rhsMachineType = that.getMachineType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "machineType", lhsMachineType), LocatorUtils.property(thatLocator, "machineType", rhsMachineType), lhsMachineType, rhsMachineType, (this.machineType!= null), (that.machineType!= null))) {
                return false;
            }
        }
        {
            String lhsName;
            lhsName = this.getName();
            String rhsName;
            rhsName = that.getName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "name", lhsName), LocatorUtils.property(thatLocator, "name", rhsName), lhsName, rhsName, (this.name!= null), (that.name!= null))) {
                return false;
            }
        }
        {
            HostClass lhsType;
            lhsType = this.getType();
            HostClass rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType, (this.type!= null), (that.type!= null))) {
                return false;
            }
        }
        {
            String lhsUuid;
            lhsUuid = this.getUuid();
            String rhsUuid;
            rhsUuid = that.getUuid();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "uuid", lhsUuid), LocatorUtils.property(thatLocator, "uuid", rhsUuid), lhsUuid, rhsUuid, (this.uuid!= null), (that.uuid!= null))) {
                return false;
            }
        }
        {
            String lhsCorrelationId;
            lhsCorrelationId = this.getCorrelationId();
            String rhsCorrelationId;
            rhsCorrelationId = that.getCorrelationId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "correlationId", lhsCorrelationId), LocatorUtils.property(thatLocator, "correlationId", rhsCorrelationId), lhsCorrelationId, rhsCorrelationId, (this.correlationId!= null), (that.correlationId!= null))) {
                return false;
            }
        }
        {
            ServedFeatures lhsServedFeatures;
            lhsServedFeatures = this.getServedFeatures();
            ServedFeatures rhsServedFeatures;
            rhsServedFeatures = that.getServedFeatures();
            // servedFeatures is the last field checked. A difference here returns false only after
            // all eight earlier fields have matched.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "servedFeatures", lhsServedFeatures), LocatorUtils.property(thatLocator, "servedFeatures", rhsServedFeatures), lhsServedFeatures, rhsServedFeatures, (this.servedFeatures!= null), (that.servedFeatures!= null))) {
                return false;
            }
        }
        // Reached only when all nine fields, and their set flags, match.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        // Uses the shared JAXB strategy with no locators, so equals(Object) is the nine-field
        // comparison above.
        final EqualsStrategy2 strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy2 strategy) {
        // The running value starts at 1 and is passed into each strategy call, so each result
        // depends on the fields before it. Moving a block changes the values produced, though
        // equal records still hash alike.
        int currentHashCode = 1;
        {
            Calendar theExpiry;
            theExpiry = this.getExpiry();
            // A null expiry is passed with a false flag, the same way equals treats it, which
            // keeps hashCode in line with equals.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "expiry", theExpiry), currentHashCode, theExpiry, (this.expiry!= null));
        }
        {
            Calendar theUpdateTime;
            theUpdateTime = this.getUpdateTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "updateTime", theUpdateTime), currentHashCode, theUpdateTime, (this.updateTime!= null));
        }
        {
            Hostid theHostid;
            theHostid = this.getHostid();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "hostid", theHostid), currentHashCode, theHostid, (this.hostid!= null));
        }
        {
            SharedConstants.MachineType theMachineType;
            theMachineType = this.getMachineType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "machineType", theMachineType), currentHashCode, theMachineType, (this.machineType!= null));
        }
        {
            String theName;
            theName = this.getName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName, (this.name!= null));
        }
        {
            HostClass theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType, (this.type!= null));
        }
        {
            String theUuid;
            theUuid = this.getUuid();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "uuid", theUuid), currentHashCode, theUuid, (this.uuid!= null));
        }
        {
            String theCorrelationId;
            theCorrelationId = this.getCorrelationId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "correlationId", theCorrelationId), currentHashCode, theCorrelationId, (this.correlationId!= null));
        }
        {
            ServedFeatures theServedFeatures;
            theServedFeatures = this.getServedFeatures();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "servedFeatures", theServedFeatures), currentHashCode, theServedFeatures, (this.servedFeatures!= null));
        }
        // The result covers all nine fields, matching the set that equals compares.
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy2 strategy = JAXBHashCodeStrategy.INSTANCE;
        // Same strategy family as equals(Object), so two records that compare equal give the same
        // number.
        return this.hashCode(null, strategy);
    }

    // Each with* method stores through its setter and returns this, so new
    // Device().withName(n).withUuid(u) sets both fields on one object.
    public Device withExpiry(Calendar value) {
        setExpiry(value);
        return this;
    }

    public Device withUpdateTime(Calendar value) {
        setUpdateTime(value);
        return this;
    }

    public Device withHostid(Hostid value) {
        setHostid(value);
        return this;
    }

    // Takes the enum value; the string form is produced only when JAXB writes the element through
    // Adapter4.
    public Device withMachineType(SharedConstants.MachineType value) {
        setMachineType(value);
        return this;
    }

    public Device withName(String value) {
        setName(value);
        return this;
    }

    public Device withType(HostClass value) {
        setType(value);
        return this;
    }

    public Device withUuid(String value) {
        setUuid(value);
        return this;
    }

    public Device withCorrelationId(String value) {
        setCorrelationId(value);
        return this;
    }

    // Stores the reference as given, like setServedFeatures, and returns this for chaining.
    public Device withServedFeatures(ServedFeatures value) {
        setServedFeatures(value);
        return this;
    }

}

/*
 * Lets JAXB carry InstanceDeletionStatus as plain XML text: element text is turned into the type
 * by parse, and written back by the static toString.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.glservice.types.InstanceDeletionStatus;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter3
    extends XmlAdapter<String, InstanceDeletionStatus>
{


    @Override
    public InstanceDeletionStatus unmarshal(final String value) {
        return (InstanceDeletionStatus.parse(value));
    }

    @Override
    public String marshal(final InstanceDeletionStatus value) {
        return (InstanceDeletionStatus.toString(value));
    }

}

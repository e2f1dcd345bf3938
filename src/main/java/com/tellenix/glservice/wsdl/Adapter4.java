/*
 * Lets JAXB carry SharedConstants.MachineType as plain XML text: element text is turned into the
 * type by parse, and written back by the static toString.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.lm.SharedConstants;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter4
    extends XmlAdapter<String, SharedConstants.MachineType>
{


    @Override
    public SharedConstants.MachineType unmarshal(final String value) {
        return (SharedConstants.MachineType.parse(value));
    }

    @Override
    public String marshal(final SharedConstants.MachineType value) {
        return (SharedConstants.MachineType.toString(value));
    }

}

/*
 * Lets JAXB carry SharedConstants.HostIdType as plain XML text: element text is turned into the
 * type by parse, and written back by the static toString.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.lm.SharedConstants;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter5
    extends XmlAdapter<String, SharedConstants.HostIdType>
{


    @Override
    public SharedConstants.HostIdType unmarshal(final String value) {
        return (SharedConstants.HostIdType.parse(value));
    }

    @Override
    public String marshal(final SharedConstants.HostIdType value) {
        return (SharedConstants.HostIdType.toString(value));
    }

}

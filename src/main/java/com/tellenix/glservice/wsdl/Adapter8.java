/*
 * Lets JAXB carry NamedDeviceQuery as plain XML text: element text becomes the type through parse
 * and is written back through the static toString.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.glservice.types.NamedDeviceQuery;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter8
    extends XmlAdapter<String, NamedDeviceQuery>
{


    @Override
    public NamedDeviceQuery unmarshal(final String value) {
        return (NamedDeviceQuery.parse(value));
    }

    @Override
    public String marshal(final NamedDeviceQuery value) {
        return (NamedDeviceQuery.toString(value));
    }

}

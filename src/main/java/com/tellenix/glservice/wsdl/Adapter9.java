/*
 * Lets JAXB carry NamedInstanceQuery as plain XML text: element text becomes the type through
 * parse and is written back through the static toString.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.glservice.types.NamedInstanceQuery;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter9
    extends XmlAdapter<String, NamedInstanceQuery>
{


    @Override
    public NamedInstanceQuery unmarshal(final String value) {
        return (NamedInstanceQuery.parse(value));
    }

    @Override
    public String marshal(final NamedInstanceQuery value) {
        return (NamedInstanceQuery.toString(value));
    }

}

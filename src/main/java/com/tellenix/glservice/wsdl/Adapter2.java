/*
 * Lets JAXB carry HostClass as plain XML text, parsing on read and rendering on write;
 * AddOnMapUpdatedRequest binds its hostClass field through it.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.glservice.types.HostClass;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter2
    extends XmlAdapter<String, HostClass>
{


    @Override
    public HostClass unmarshal(final String value) {
        return (HostClass.parse(value));
    }

    @Override
    public String marshal(final HostClass value) {
        return (HostClass.toString(value));
    }

}

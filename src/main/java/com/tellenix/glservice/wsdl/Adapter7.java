/*
 * Lets JAXB carry FeatureKind as plain XML text, turning element text into the type with parse and
 * back with the static toString.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.glservice.types.FeatureKind;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter7
    extends XmlAdapter<String, FeatureKind>
{


    @Override
    public FeatureKind unmarshal(final String value) {
        return (FeatureKind.parse(value));
    }

    @Override
    public String marshal(final FeatureKind value) {
        return (FeatureKind.toString(value));
    }

}

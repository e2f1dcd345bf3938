/*
 * Lets JAXB carry FeatureType as plain XML text, turning element text into the type with parse and
 * back with the static toString.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.glservice.types.FeatureType;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter6
    extends XmlAdapter<String, FeatureType>
{


    @Override
    public FeatureType unmarshal(final String value) {
        return (FeatureType.parse(value));
    }

    @Override
    public String marshal(final FeatureType value) {
        return (FeatureType.toString(value));
    }

}

/*
 * Lets JAXB carry ConfigService.ConfigItem.Type as plain XML text: reading converts the string
 * with valueOf, and writing converts back with the type's static toString.
 */
package com.tellenix.glservice.wsdl;

import com.tellenix.lm.bs.service.ConfigService;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter10
    extends XmlAdapter<String, ConfigService.ConfigItem.Type>
{


    @Override
    public ConfigService.ConfigItem.Type unmarshal(final String value) {
        return (ConfigService.ConfigItem.Type.valueOf(value));
    }

    @Override
    public String marshal(final ConfigService.ConfigItem.Type value) {
        return (ConfigService.ConfigItem.Type.toString(value));
    }

}

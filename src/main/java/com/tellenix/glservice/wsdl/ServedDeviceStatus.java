/*
 * Lists four served-device states mapped to XML strings by constant name; fromValue throws on any
 * other string, including null.
 */
package com.tellenix.glservice.wsdl;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "servedDeviceStatus")
@XmlEnum
public enum ServedDeviceStatus {

    NORMAL,
    RETURNED,
    EXPIRED,
    DROPPED;

    public String value() {
        return name();
    }

    public static ServedDeviceStatus fromValue(String v) {
        return valueOf(v);
    }

}

/**
 * Puts every JAXB-mapped type in this package into one XML namespace, and qualifies child elements
 * with that namespace too.
 */
@XmlSchema(namespace = "urn:com.tellenix.glservice.webservices", elementFormDefault = XmlNsForm.QUALIFIED)
package com.tellenix.glservice.wsdl;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

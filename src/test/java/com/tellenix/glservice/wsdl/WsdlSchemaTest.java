/*
 * Builds one JAXB context for the ObjectFactory package and sets the glservice.xsd schema on both
 * marshaller and unmarshaller, so every conversion in either direction is validated. The
 * round-trip test finds elements by reflection over ObjectFactory's public methods, fills each
 * with sample values, then marshals, unmarshals and marshals again, expecting identical XML.
 * filled and sample recurse into each other: filled sets every instance field through sample, and
 * sample falls back to filled for any type it has no literal for.
 */
package com.tellenix.glservice.wsdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.MarshalException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.Test;

/**
 * Every element of the SOAP service's ObjectFactory goes through marshaller and unmarshaller validating
 * against the service's XSD, with every field filled.
 */
class WsdlSchemaTest {

    private static final String NS = "urn:com.tellenix.glservice.webservices";

    private final Marshaller marshaller;
    private final Unmarshaller unmarshaller;

    /**
     * With the schema set, validation failures surface as MarshalException or UnmarshalException
     * instead of passing silently.
     */
    WsdlSchemaTest() throws Exception {
        JAXBContext context = JAXBContext.newInstance(ObjectFactory.class.getPackage().getName());
        Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(getClass().getResource("/wsdl/glservice.xsd"));
        marshaller = context.createMarshaller();
        marshaller.setSchema(schema);
        unmarshaller = context.createUnmarshaller();
        unmarshaller.setSchema(schema);
    }

    @Test
    void everyElementRoundTripsThroughTheSchema() throws Exception {
        ObjectFactory factory = new ObjectFactory();
        int elements = 0;
        for (Method m : ObjectFactory.class.getMethods()) {
            Object element = null;
            // No-argument factory methods returning an @XmlRootElement class yield root elements
            // directly; methods carrying @XmlElementDecl wrap a value into a JAXBElement.
            if (m.getParameterCount() == 0 && m.getReturnType().isAnnotationPresent(XmlRootElement.class)) {
                element = filled(m.getReturnType());
            } else if (m.isAnnotationPresent(XmlElementDecl.class)) {
                String name = m.getAnnotation(XmlElementDecl.class).name();
                // A declaration taking Object has no concrete type to fill, so its element is
                // obtained by unmarshalling an empty element of that name instead.
                element = m.getParameterTypes()[0] == Object.class
                        ? unmarshaller.unmarshal(new StringReader("<" + name + " xmlns='" + NS + "'/>"))
                        : m.invoke(factory, filled(m.getParameterTypes()[0]));
            }
            if (element != null) {
                String xml = marshal(element);
                Object back = unmarshaller.unmarshal(new StringReader(xml));
                // Comparing the second marshal with the first shows nothing was lost on the way
                // back in.
                assertEquals(xml, marshal(back), m.getName());
                // Wrapped elements are checked only through their XML; for root element classes
                // equals must also hold after the round trip.
                if (!(back instanceof JAXBElement)) {
                    assertEquals(element, back, m.getName());
                }
                elements++;
            }
        }
        // The number of elements the loop round-tripped; adding or removing a factory method
        // changes it.
        assertEquals(36, elements);

        FindClientsRequest request = (FindClientsRequest) unmarshaller.unmarshal(new StringReader(
                "<findClientsRequest xmlns='" + NS + "'><licInstanceId>I</licInstanceId>"
                + "<select><name>host_name</name><value>h</value></select></findClientsRequest>"));
        // Lower-case host_name must still unmarshal to the HOST_NAME constant; String.valueOf lets
        // a null name fail the assertion instead of throwing.
        assertEquals("HOST_NAME", String.valueOf(request.getSelect().get(0).getName()));
    }

    @Test
    void schemaRefusesRequestsWithoutTheirRequiredElements() {
        // A findFeaturesRequest without licInstanceId and a select without name are refused on
        // reading, and an empty FindInstancesForEnterpriseRequest is refused on writing.
        assertThrows(UnmarshalException.class, () -> unmarshaller.unmarshal(new StringReader(
                "<findFeaturesRequest xmlns='" + NS + "'><includeOrphans>true</includeOrphans></findFeaturesRequest>")));
        assertThrows(UnmarshalException.class, () -> unmarshaller.unmarshal(new StringReader(
                "<countInstancesForEnterpriseRequest xmlns='" + NS + "'><enterpriseId>E</enterpriseId>"
                + "<select><value>v</value></select></countInstancesForEnterpriseRequest>")));
        assertThrows(MarshalException.class, () -> marshal(new FindInstancesForEnterpriseRequest()));
    }

    private String marshal(Object element) throws Exception {
        StringWriter out = new StringWriter();
        marshaller.marshal(element, out);
        return out.toString();
    }

    /** @return an instance of the type with every field set */
    private static Object filled(Class<?> type) throws Exception {
        // Each type needs a no-argument constructor that newInstance can call.
        Object o = type.getDeclaredConstructor().newInstance();
        for (Field f : type.getDeclaredFields()) {
            // Static fields belong to the class, not the element, so they are left alone.
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            f.setAccessible(true);
            XmlElement xe = f.getAnnotation(XmlElement.class);
            if (f.getType() == List.class) {
                // The item type comes from @XmlElement(type=...) when given, otherwise from the
                // List's type argument; each list gets exactly one sample item in a mutable
                // ArrayList.
                Class<?> item = xe != null && xe.type() != XmlElement.DEFAULT.class ? xe.type()
                        : (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                f.set(o, new ArrayList<>(List.of(sample(item))));
            } else {
                f.set(o, sample(f.getType()));
            }
        }
        return o;
    }

    private static Object sample(Class<?> type) throws Exception {
        if (type == String.class) {
            return "x";
        } else if (type == long.class || type == Long.class) {
            return 7L;
        } else if (type == int.class || type == Integer.class) {
            return 7;
        } else if (type == boolean.class || type == Boolean.class) {
            return true;
        } else if (type == Calendar.class) {
            // GregorianCalendar.equals compares time zone and Gregorian change date as well as
            // time, so both are fixed here to settings the read-back calendar can match.
            GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT+00:00"));
            c.setGregorianChange(new Date(Long.MIN_VALUE));
            c.setTimeInMillis(1700000000000L);
            return c;
        } else if (type.isEnum()) {
            // Takes the second constant, so any enum reached here must have at least two.
            return type.getEnumConstants()[1];
        }
        // Any other type is treated as a nested complex type and filled field by field.
        return filled(type);
    }
}

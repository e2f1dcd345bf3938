package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * A record the tools edit and write back: its messages can be re-signed for another identity, and
 * written as or read from XML:
 * <pre>
 * &lt;record&gt;
 *     &lt;message&gt;
 *         &lt;property name="VENDOR" type="string" value="demo"/&gt;
 *         &lt;property name="SIGNATURE" type="map"&gt; ...properties... &lt;/property&gt;
 *         &lt;property name="PUBLIC_KEY" type="array"&gt; &lt;element type="bytes" value="3082..."/&gt; &lt;/property&gt;
 * </pre>
 * A name is a PropName or "#id"; a type is int, long, string, bytes (hex), map, array, or "kind" and
 * the number of a kind this library does not know (hex).
 */
public class XmlRecord extends Record
{
    /** Replaces the contents with the messages of an XML document. */
    public void parseXML(InputStream in) throws IOException, FlxException
    {
        Element root;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        }
        catch (ParserConfigurationException | SAXException e)
        {
            throw new ParseException("flxErr.xml.parse", e.getMessage());
        }
        if (!root.getTagName().equals("record"))
            throw new ParseException("flxErr.xml.parse", "root element is not <record>");
        records.clear();
        for (Element message : children(root, "message"))
        {
            PropertyMap map = new PropertyMap();
            readProperties(message, map);
            records.add(map);
        }
    }

    /** Writes the messages as an XML document. */
    public void toXML(OutputStream out) throws FlxException
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("record");
            doc.appendChild(root);
            for (PropertyMap map : records)
            {
                Element message = doc.createElement("message");
                writeProperties(doc, message, map);
                root.appendChild(message);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(new DOMSource(doc), new StreamResult(out));
        }
        catch (ParserConfigurationException | TransformerException e)
        {
            throw new FlxException(e, "flxErr.xml.write");
        }
    }

    private static void writeProperties(Document doc, Element parent, PropertyMap map)
    {
        for (List<Property> list : map.getAll())
            for (Property p : list)
            {
                Element property = value(doc, "property", p.kind(), p.getValue());
                property.setAttribute("name", p.displayName());
                parent.appendChild(property);
            }
    }

    private static Element value(Document doc, String tag, int kind, Object value)
    {
        Element e = doc.createElement(tag);
        e.setAttribute("type", kindName(kind));
        if (kind == MAP)
            writeProperties(doc, e, (PropertyMap) value);
        else if (kind == ARRAY)
            for (Object element : (Object[]) value)
                e.appendChild(value(doc, "element", kindOf(element), element));
        else
            e.setAttribute("value", value instanceof byte[] ? StringUtil.toHex((byte[]) value) : value.toString());
        return e;
    }

    private static void readProperties(Element parent, PropertyMap map) throws ParseException
    {
        for (Element property : children(parent, "property"))
        {
            String name = property.getAttribute("name");
            int id;
            try
            {
                id = name.startsWith("#") ? Integer.parseInt(name.substring(1)) : PropName.valueOf(name).getId();
            }
            catch (IllegalArgumentException e)
            {
                throw new ParseException("flxErr.xml.parse", "unknown property " + name);
            }
            int kind = kind(property);
            map.add(new Property(id, kind, readValue(property, kind)));
        }
    }

    private static Object readValue(Element e, int kind) throws ParseException
    {
        String text = e.getAttribute("value");
        try
        {
            switch (kind)
            {
            case INT:
                return Integer.valueOf(text);
            case LONG:
                return Long.valueOf(text);
            case STRING:
                return text;
            case MAP:
                PropertyMap map = new PropertyMap();
                readProperties(e, map);
                return map;
            case ARRAY:
                List<Object> elements = new ArrayList<Object>();
                for (Element element : children(e, "element"))
                    elements.add(readValue(element, kind(element)));
                return elements.toArray();
            default:
                return StringUtil.fromHex(text);
            }
        }
        catch (IllegalArgumentException ex)
        {
            throw new ParseException("flxErr.xml.parse", ex.getMessage());
        }
    }

    private static int kind(Element e) throws ParseException
    {
        String type = e.getAttribute("type");
        for (int kind = INT; kind <= ARRAY; kind++)
            if (kindName(kind).equals(type))
                return kind;
        if (type.matches("kind\\d+") && Integer.parseInt(type.substring(4)) > ARRAY)
            return Integer.parseInt(type.substring(4));
        throw new ParseException("flxErr.xml.parse", "unknown type " + type);
    }

    private static List<Element> children(Element parent, String tag)
    {
        List<Element> children = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(tag))
                children.add((Element) n);
        return children;
    }

    /**
     * Re-signs every map that carries signatures, nested maps first: each signature source found
     * is signed again by the signer of that source when one is given (a null signer leaves that
     * source's signatures as they are).  A message without any signature is signed by the first
     * given signer that holds its private key.
     */
    public void updateSignatures(Signer backOffice, Signer clientServer, Signer client, boolean replaceSameSource)
        throws FlxException
    {
        Signer[] signers = { backOffice, clientServer, client };
        for (PropertyMap map : records)
        {
            if (!update(map, signers, replaceSameSource))
                for (Signer signer : signers)
                    if (signer != null && signer.canSign())
                    {
                        signer.sign(map, replaceSameSource);
                        break;
                    }
        }
    }

    /** Re-signs a map and the maps in it; false if the map itself has no signature. */
    private static boolean update(PropertyMap map, Signer[] signers, boolean replaceSameSource) throws FlxException
    {
        for (List<Property> list : map.getAll())
            for (Property p : list)
                if (p.getName() != PropName.SIGNATURE)
                    for (Object v : p.getValue() instanceof Object[] ? (Object[]) p.getValue() : new Object[] { p.getValue() })
                        if (v instanceof PropertyMap)
                            update((PropertyMap) v, signers, replaceSameSource);
        Set<Integer> sources = new LinkedHashSet<Integer>();
        for (PropertyMap signature : map.getStructValues(PropName.SIGNATURE))
            sources.add(signature.getIntValue(PropName.SIGNATURE_SOURCE));
        for (Integer source : new ArrayList<Integer>(sources))
            for (Signer signer : signers)
                if (signer != null && signer.getSource().getId() == source)
                    signer.sign(map, replaceSameSource);
        return !sources.isEmpty();
    }
}

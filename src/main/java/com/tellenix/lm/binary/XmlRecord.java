package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A record read from or written as XML, one element per property, in order:
 * <pre>
 * &lt;messages&gt;
 *   &lt;message&gt;
 *     &lt;property name="MESSAGE_TYPE" type="int" value="1"/&gt;
 *     &lt;property name="VENDOR" type="string" value="${vendor}"/&gt;
 *     &lt;property name="HOST_UUID" type="bytes" value="0x0A1B..."/&gt;
 *     &lt;property name="STATUS" type="map"&gt; property... &lt;/property&gt;
 *     &lt;property name="NAMES" type="string[]"&gt; &lt;element value="a"/&gt;... &lt;/property&gt;
 *     &lt;property name="FEATURES" type="map[]"&gt; &lt;element&gt; property... &lt;/element&gt;... &lt;/property&gt;
 *     &lt;property id="999" type="kind9" value="0x..."/&gt;
 *   &lt;/message&gt;
 * &lt;/messages&gt;
 * </pre>
 * Types are int, long, string, bytes (hex), map, an array of one of these ("type[]"), and "kindN"
 * (hex) for a kind this library does not know; a property this library does not name has an id
 * instead of a name.  Signatures are the SIGNATURE maps of the map they sign.  Values may refer
 * to parameters as ${name} (see {@link #setParameter}).
 */
public class XmlRecord extends Record
{
    /**
     * Group 1 is the parameter name: everything up to the first closing brace, so a name cannot
     * contain '}'.
     */
    private static final Pattern PARAMETER = Pattern.compile("\\$\\{([^}]*)\\}");

    /**
     * Used only while reading XML; toXML writes values exactly as they are stored.
     */
    private final Map<String, String> parameters = new HashMap<String, String>();

    public XmlRecord()
    {
    }

    /** Sets the value of ${name} in the values of the XML read later; other references stay as they are. */
    public void setParameter(String name, String value)
    {
        parameters.put(name, value);
    }

    // ---- signatures -----------------------------------------------------------------------------

    /**
     * Re-signs every map that carries signatures, nested maps first: each signature source found
     * is signed again by the signer of that source when one is given (a null signer leaves that
     * source's signatures as they are).  A message without any signature is signed by the first
     * given signer that holds its private key.
     */
    public void updateSignatures(Signer backOffice, Signer clientServer, Signer client, boolean replaceSameSource)
        throws FlxException
    {
        // Order matters: for a message with no signature, the first signer able to sign it is
        // used, so back office comes before client server, and client server before client.
        Signer[] signers = { backOffice, clientServer, client };
        for (PropertyMap map : records)
        {
            // update has already re-signed the nested maps even when it returns false, so only the
            // outer message is left to sign here.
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
        // Nested maps are re-signed first, so this map is signed only after its contents stop
        // changing. SIGNATURE maps themselves are not walked.
        for (List<Property> list : map.getAll())
            for (Property p : list)
                if (p.getName() != PropName.SIGNATURE)
                    for (Object v : p.getValue() instanceof Object[] ? (Object[]) p.getValue() : new Object[] { p.getValue() })
                        if (v instanceof PropertyMap)
                            update((PropertyMap) v, signers, replaceSameSource);
        // A source with several signatures is re-signed only once, in the order it first appears.
        Set<Integer> sources = new LinkedHashSet<Integer>();
        for (PropertyMap signature : map.getStructValues(PropName.SIGNATURE))
            sources.add(signature.getIntValue(PropName.SIGNATURE_SOURCE));
        // A source with no matching signer, including one whose signer is null, keeps its
        // signatures as they are.
        for (Integer source : new ArrayList<Integer>(sources))
            for (Signer signer : signers)
                if (signer != null && signer.getSource().getId() == source)
                    signer.sign(map, replaceSameSource);
        // True whenever the map had any signature, even if no signer matched it, so
        // updateSignatures then adds none.
        return !sources.isEmpty();
    }

    // ---- XML to messages ------------------------------------------------------------------------

    /** Replaces the contents with the messages of an XML document. */
    public void parseXML(InputStream in) throws IOException, FlxException
    {
        Document doc;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A document with a DOCTYPE fails to parse, so no DTD or external entity is ever
            // loaded. A parser without this feature throws ParserConfigurationException, which is
            // reported as a parse error.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // DefaultHandler throws only on fatal errors; warnings and non-fatal errors are
            // dropped.
            builder.setErrorHandler(new DefaultHandler());     // errors thrown, not printed
            doc = builder.parse(in);
        }
        catch (ParserConfigurationException | SAXException e)
        {
            throw new FlxException(e, "flxErr.xml.parse", new Object[] { e.getMessage() });
        }
        Element root = doc.getDocumentElement();
        expect(root, "messages");
        // Cleared only after the root checks out. If a later message is invalid, the record keeps
        // the messages read before it.
        records.clear();
        // Text and comment nodes are skipped, so whitespace and comments in the file do not count.
        for (Element message : children(root))
        {
            expect(message, "message");
            PropertyMap map = new PropertyMap();
            readMap(message, map);
            records.add(map);
        }
    }

    private void readMap(Element parent, PropertyMap map) throws FlxException
    {
        for (Element e : children(parent))
        {
            expect(e, "property");
            String type = e.getAttribute("type");
            Object value;
            int kind;
            if (type.endsWith("[]"))
            {
                kind = ARRAY;
                // The "[]" is stripped, so "int[]" gives the element type "int".
                int elementKind = kind(e, type.substring(0, type.length() - 2));
                // Element kinds must lie from INT to just below ARRAY; arrays of arrays are
                // refused.
                if (elementKind < INT || elementKind >= ARRAY)
                    throw invalid(e, "type " + type);
                List<Element> elements = children(e);
                Object[] values = new Object[elements.size()];
                for (int i = 0; i < values.length; i++)
                {
                    expect(elements.get(i), "element");
                    values[i] = readValue(elements.get(i), elementKind);
                }
                value = values;
            }
            else
            {
                kind = kind(e, type);
                value = readValue(e, kind);
            }
            // An array property is stored with the kind ARRAY and an Object[] holding its values.
            map.add(new Property(id(e), kind, value));
        }
    }

    private Object readValue(Element e, int kind) throws FlxException
    {
        // A map holds child property elements and has no value attribute.
        if (kind == MAP)
        {
            PropertyMap map = new PropertyMap();
            readMap(e, map);
            return map;
        }
        if (!e.hasAttribute("value"))
            throw invalid(e, "no value");
        // Parameters are substituted before parsing, so ${name} can stand for a number or hex text
        // as well as a string.
        String text = substitute(e.getAttribute("value"));
        try
        {
            switch (kind)
            {
            case INT:
                // Numbers are trimmed; strings keep their surrounding whitespace.
                return Integer.valueOf(text.trim());
            case LONG:
                return Long.valueOf(text.trim());
            case STRING:
                return text;
            // Every kind other than INT, LONG, STRING and MAP, including raw kindN, is read as
            // hex.
            default: // BYTES, and kinds kept raw
                return StringUtil.fromHex(text.trim());
            }
        }
        catch (IllegalArgumentException ex)
        {
            throw invalid(e, ex.getMessage());
        }
    }

    private String substitute(String text)
    {
        Matcher m = PARAMETER.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find())
        {
            // An unknown parameter keeps its ${name} text unchanged.
            String value = parameters.get(m.group(1));
            // quoteReplacement keeps '$' and '\' in a value literal; without it, appendReplacement
            // would read them as group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        return m.appendTail(sb).toString();
    }

    /** The id of a property element: its name, else its id attribute. */
    private static int id(Element e) throws FlxException
    {
        if (e.hasAttribute("name"))
        {
            // Names match exactly, case included, and marker names are refused.
            for (PropName name : PropName.values())
                if (name.name().equals(e.getAttribute("name")) && !name.isMarker())
                    return name.getId();
            throw invalid(e, "unknown name " + e.getAttribute("name"));
        }
        try
        {
            // Ids run from 0 to 0xffff. A missing id attribute reads as "" and fails to parse,
            // like any other bad id.
            int id = Integer.parseInt(e.getAttribute("id"));
            if (id >= 0 && id <= 0xffff)
                return id;
        }
        catch (NumberFormatException ex)
        {
            // reported below
        }
        throw invalid(e, "no name or id");
    }

    private static int kind(Element e, String type) throws FlxException
    {
        // ARRAY is reachable only through the "[]" suffix, so a plain "array" type is refused.
        for (int kind = INT; kind <= ARRAY; kind++)
            if (kindName(kind).equals(type) && kind != ARRAY)
                return kind;
        // Raw kinds are "kind" plus 1 to 3 digits, at most 0xff: "kind9" gives 9, while "kind300"
        // is refused.
        if (type.matches("kind\\d{1,3}") && Integer.parseInt(type.substring(4)) <= 0xff)
            return Integer.parseInt(type.substring(4));
        throw invalid(e, "type " + type);
    }

    private static void expect(Element e, String tag) throws FlxException
    {
        if (!e.getTagName().equals(tag))
            throw invalid(e, "expected <" + tag + ">");
    }

    private static FlxException invalid(Element e, String detail)
    {
        String name = e.hasAttribute("name") ? " " + e.getAttribute("name") : "";
        return new FlxException("flxErr.xml.invalid", new Object[] { e.getTagName() + name, detail });
    }

    private static List<Element> children(Element parent)
    {
        List<Element> elements = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                elements.add((Element) n);
        return elements;
    }

    // ---- messages to XML ------------------------------------------------------------------------

    /** Writes all messages as one XML document. */
    public void toXML(OutputStream out) throws FlxException
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("messages");
            doc.appendChild(root);
            for (PropertyMap map : records)
            {
                Element message = doc.createElement("message");
                writeMap(doc, message, map);
                root.appendChild(message);
            }
            // The JDK's built-in transformer is used whatever factory the classpath offers; it
            // understands the indent-amount property below.
            Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            // The declaration is written by hand before the transform, followed by a line break,
            // so the root element starts on its own line.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
            // The transformer's default output encoding for XML is UTF-8, which matches the
            // declaration written above.
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            // The stream is flushed but not closed; the caller owns it.
            out.flush();
        }
        catch (IOException | ParserConfigurationException | TransformerException e)
        {
            throw new FlxException(e, "flxErr.xml.write", new Object[] { e.getMessage() });
        }
    }

    private static void writeMap(Document doc, Element parent, PropertyMap map)
    {
        for (ArrayList<Property> list : map.getAll())
            for (Property p : list)
            {
                Element e = doc.createElement("property");
                // Properties this library names are written by name, others by numeric id, which
                // is the form readMap expects.
                if (p.getName() != null)
                    e.setAttribute("name", p.getName().name());
                else
                    e.setAttribute("id", Integer.toString(p.getId()));
                if (p.getValue() instanceof Object[])
                {
                    Object[] elements = (Object[]) p.getValue();
                    // The element type comes from the first element and is applied to all of them
                    // on reading. An empty array has no first element and is written as int[].
                    e.setAttribute("type", typeName(elements.length == 0 ? INT : kindOf(elements[0])) + "[]");
                    for (Object v : elements)
                    {
                        Element element = doc.createElement("element");
                        writeValue(doc, element, v);
                        e.appendChild(element);
                    }
                }
                else
                {
                    e.setAttribute("type", typeName(p.getKind()));
                    writeValue(doc, e, p.getValue());
                }
                parent.appendChild(e);
                // the name of a known enum value, for the reader
                String text = friendlyText(p.getName(), p.getValue(), PrintMode.COMPACT);
                // A comment is added only for int values whose friendly text looks like a constant
                // name (capitals, digits and underscores, at least one letter). It follows the
                // property element, and readMap skips it.
                if (p.getValue() instanceof Integer && text.matches("[A-Z_0-9]*[A-Z][A-Z_0-9]*"))
                    parent.appendChild(doc.createComment(" " + p.getName().name() + " = " + text + " "));
            }
    }

    private static void writeValue(Document doc, Element e, Object value)
    {
        if (value instanceof PropertyMap)
            writeMap(doc, e, (PropertyMap) value);
        else if (value instanceof byte[])
            e.setAttribute("value", "0x" + StringUtil.toHex((byte[]) value));
        else
            e.setAttribute("value", String.valueOf(value));
    }

    private static String typeName(int kind)
    {
        // Kinds outside INT..ARRAY are written as kindN, which kind() reads back.
        return kind >= INT && kind <= ARRAY ? kindName(kind) : "kind" + kind;
    }
}

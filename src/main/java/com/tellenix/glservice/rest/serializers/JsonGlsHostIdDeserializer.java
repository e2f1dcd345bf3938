package com.tellenix.glservice.rest.serializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.tellenix.glservice.interfaces.persistence.GlsHostIdBuilderBean;
import com.tellenix.glservice.interfaces.persistence.GlsHostid;
import com.tellenix.lm.binary.HostId;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Reads a stored host id from the JSON form a {@link GlsHostid} is written in ({@code hostidType}, {@code
 * hostidValue}); the type is a host id type name or an unambiguous prefix of one (bean "jsonGlsHostIdDeserializer").
 */
public class JsonGlsHostIdDeserializer extends StdDeserializer<GlsHostid> {
    private static final long serialVersionUID = 1L;

    /**
     * Not serialized with the deserializer, so it is null until the setter runs again.
     */
    private transient GlsHostIdBuilderBean builder;

    public JsonGlsHostIdDeserializer() {
        super(GlsHostid.class);
    }

    @Autowired
    public void setBuilder(GlsHostIdBuilderBean builder) {
        this.builder = builder;
    }

    @Override
    public GlsHostid deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        // Reading the whole object as a tree lets the two fields come in any order.
        JsonNode node = parser.readValueAsTree();
        JsonNode type = node.get("hostidType");
        JsonNode value = node.get("hostidValue");
        if (type == null || value == null) {
            // A missing field goes to Jackson's problem handling, which throws unless a handler
            // supplies a host id.
            return (GlsHostid) context.handleUnexpectedToken(GlsHostid.class, parser);
        }
        try {
            return builder.build(HostId.newInstance(HostId.parseIdType(type.asText()), value.asText()));
        } catch (IllegalArgumentException e) {
            // A type or value the parser refuses is reported against the type text, even when the
            // value was at fault.
            throw context.weirdStringException(type.asText(), GlsHostid.class, e.getMessage());
        }
    }
}

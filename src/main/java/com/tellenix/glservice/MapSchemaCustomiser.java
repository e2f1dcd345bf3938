package com.tellenix.glservice;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.media.IntegerSchema;
import io.swagger.v3.oas.models.media.MapSchema;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.media.StringSchema;

import java.util.Arrays;
import java.util.Map;

import org.springdoc.core.customizers.OpenApiCustomiser;

public class MapSchemaCustomiser implements OpenApiCustomiser {
    private final String key = strings[1];

    private static final String[] strings;

    // decodes the string table chunk by chunk
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "u1#t!\u007f/L&?\u0003N&5";
        int encodedLength = "u1#t!\u007f/L&?\u0003N&5".length();
        char chunkLength = '\n';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int length = chars.length;
            int pos = 0;
            while (length > pos) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 92;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (81 ^ mask));
                pos++;
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        strings = decoded;
    }

    @Override
    public void customise(OpenAPI openApi) {
        final boolean inactive = SchemaPruningCustomiser.isInactive();
        Map<String, Schema> schemas = openApi.getComponents().getSchemas();
        final Schema map = new MapSchema()
                .additionalProperties(new Schema().anyOf(Arrays.asList(
                new StringSchema(),
                new IntegerSchema()
        )));
        schemas.computeIfPresent(strings[0], (s, schema) -> map);
        if(!inactive) {
            int state = SortedSchemasCustomiser.computeStateCode();
            SortedSchemasCustomiser.setState(++state);
        }
    }
}

package com.tellenix.glservice;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springdoc.core.customizers.OpenApiCustomiser;

public class SchemaPruningCustomiser implements OpenApiCustomiser {

    public static final String schemaRefName;

    private static boolean active;

    private final static String[] strings;

    // Decodes the string table: each chunk is prefixed by its length and XOR-masked.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "xe|\"IK\u001f5/q9W\u0014\u00038\"z EH_\u0015%k\u000cTK\u001c2)~/H^\"xe|\"IK\u001f5/q9W\u0014\u00038\"z EH_\u0015%k\u000cTK\u001c2)~/H^";
        int encodedLength = "xe|\"IK\u001f5/q9W\u0014\u00038\"z EH_\u0015%k\u000cTK\u001c2)~/H^\"xe|\"IK\u001f5/q9W\u0014\u00038\"z EH_\u0015%k\u000cTK\u001c2)~/H^".length();
        SchemaPruningCustomiser.setActive(false);
        char chunkLength = '"';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 68;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 16;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (96 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        strings = decoded;
        schemaRefName = strings[1];
    }

    @Override
    public void customise(OpenAPI openApi) {
        final boolean inactive = SchemaPruningCustomiser.isInactive();
        final Map<String, Schema> schemas = openApi.getComponents().getSchemas();
        final List<String> schemaNames = new ArrayList<>();
        schemas.forEach((schemaName, schema) -> {
            final boolean stillInactive = SchemaPruningCustomiser.isInactive();
            if (strings[1].equals(schema.get$ref())) {
                schemaNames.add(schemaName);
                if (stillInactive) {
                    return;
                }
            }
            final List<String> propertyNames = new ArrayList<>();
            final Map<String, Schema> properties = schema.getProperties();
            if (properties != null) {
                properties.forEach((propertyName, property) -> {
                    if (strings[0].equals(property.get$ref())) {
                        propertyNames.add(propertyName);
                    }
                });
                propertyNames.forEach(properties::remove);
            }
        });
        schemaNames.forEach(schemas::remove);
        if (SortedSchemasCustomiser.computeStateCode() == 0) {
            SchemaPruningCustomiser.setActive(!inactive);
        }
    }

    public static void setActive(boolean setting) {
        active = setting;
    }

    public static boolean getActive() {
        return active;
    }

    public static boolean isInactive() {
        if (getActive() == false) {
            return true;
        }
        return false;
    }
}

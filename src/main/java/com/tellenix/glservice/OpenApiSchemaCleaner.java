/*
 * Rewrites response body schema references and then deletes component schemas whose names contain
 * an underscore. customise runs the two passes in order: trimResponseRefs edits each response's
 * media-type schema in place, and removeUnderscoredSchemas prunes the components map.
 */
package com.tellenix.glservice;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.responses.ApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springdoc.core.customizers.OpenApiCustomiser;

/**
 * Cuts response schema references down to the part before the first '_'
 * and removes every component schema whose name contains '_'.
 */
public class OpenApiSchemaCleaner implements OpenApiCustomiser {

    @Override
    public void customise(OpenAPI openApi) {
        // Trimming runs first, so references are already cut to base names by the time the
        // underscored schemas are removed.
        trimResponseRefs(openApi);
        removeUnderscoredSchemas(openApi);
    }

    private void trimResponseRefs(OpenAPI openAPI) {
        // When getActive returns true, the inner loops break before any reference is edited, so
        // this pass changes nothing.
        final boolean active = SchemaPruningCustomiser.getActive();
        for (PathItem pathItem : openAPI.getPaths().values()) {
            for (Operation operation : pathItem.readOperations()) {
                for (Map.Entry<String, ApiResponse> response : operation.getResponses().entrySet()) {
                    if (active) break;
                    // Responses with no content have no schema to rewrite.
                    if(response.getValue().getContent() == null) continue;
                    for (Map.Entry<String, MediaType> content : response.getValue().getContent().entrySet()) {
						if (active) break;
						if (content.getValue() == null || (content.getValue().getSchema() == null))
							continue;
						String ref = content.getValue().getSchema().get$ref();
						if (!StringUtils.isEmpty(ref) && ref.contains("_")) {
							// For example, "#/components/schemas/Page_User" becomes
							// "#/components/schemas/Page".
							String baseName = content.getValue().getSchema().get$ref().split("_")[0];
							content.getValue().getSchema().set$ref(baseName);
						}
					}
                }
            }
        }
    }

    private void removeUnderscoredSchemas(OpenAPI openAPI) {
        Map<String, Schema> schemas = openAPI.getComponents().getSchemas();
        // Names are collected first and removed afterwards, so the map is not changed while
        // forEach is iterating over it.
        List<String> toRemove = new ArrayList<>();
        schemas.forEach((k, v) -> {
            if (k.contains("_")) {
				toRemove.add(k);
			}
        });
        toRemove.forEach(schemas::remove);
    }
}

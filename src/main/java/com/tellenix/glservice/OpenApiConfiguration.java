package com.tellenix.glservice;

import com.tellenix.glservice.endpoints.api.swagger.ClsVisibleSchema;
import com.tellenix.glservice.endpoints.api.swagger.LlsVisibleSchema;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.resources.Resources;

import io.swagger.v3.core.converter.AnnotatedType;
import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.security.SecurityScheme;

import java.util.ArrayList;
import java.util.Date;

import org.springdoc.core.SpringDocUtils;
import org.springdoc.core.customizers.OpenApiCustomiser;
import org.springdoc.core.customizers.PropertyCustomizer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * REST configuration: OpenAPI and Swagger
 */
@SuppressWarnings("rawtypes")
@OpenAPIDefinition
@Configuration
public class OpenApiConfiguration {

    // Security scheme name
    private static final String authSchemeName;

    private static final String[] strings;

    static {
        // Decode the string table from its two encoded segments
        String[] decoded = new String[10];
        int count = 0;
        String data = "\u00028D!F#\\OrI:X|@B\u007fB#J \u001coxS\u000f[#_HtF,G6\u0006CrF<N!\nCrF<N!rTcO'sRt\u001a\u000b\u0012ch7H(\u000b'[D7s+G?VO~_nG:PDyD+\u000b VSaB<\u0003M{T\u0017urK\"N=ZY7k'H6]Br\u0007\u001dN!EDe\nCrF<N!rTcO\u0003\u00109\u0017";
        int dataLength = "\u00028D!F#\\OrI:X|@B\u007fB#J \u001coxS\u000f[#_HtF,G6\u0006CrF<N!\nCrF<N!rTcO'sRt\u001a\u000b\u0012ch7H(\u000b'[D7s+G?VO~_nG:PDyD+\u000b VSaB<\u0003M{T\u0017urK\"N=ZY7k'H6]Br\u0007\u001dN!EDe\nCrF<N!rTcO\u0003\u00109\u0017".length();
        char partLength = '"';
        int pos = -1;
        int key = 3;
        boolean lastSegment = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 20;
                        break;
                    case 2:
                        mask = 36;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    case 5:
                        mask = 80;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastSegment) {
                break;
            }
            data = "fM~\u000bKvYmV,QHoI7";
            dataLength = "fM~\u000bKvYmV,QHoI7".length();
            partLength = '\u0003';
            pos = -1;
            key = 14;
            lastSegment = true;
        }
        strings = decoded;
        authSchemeName = strings[2];
        SpringDocUtils.getConfig().replaceWithClass(Timestamp.class, Date.class);
    }

    private BuildProperties buildProperties;

    @Autowired(required = false)
    public void setBuildProperties(BuildProperties buildProperties) {
        this.buildProperties = buildProperties;
    }

    // Setup the security scheme
    @Bean
    public OpenAPI serverOpenAPI() {
        SortedSchemasCustomiser[] customisers = OsMetricsBinder.getCustomisers();
        final var openAPI = new OpenAPI()
            .addSecurityItem(new SecurityRequirement().addList(strings[6]))
            .components(new Components()
                // Define the security scheme
                .addSecuritySchemes(authSchemeName, new SecurityScheme().name(authSchemeName)
                    .type(SecurityScheme.Type.HTTP)
                    .scheme(strings[1])
                    .bearerFormat(strings[8]))
            )
            .info(new Info().title(strings[5]).description(strings[3])
                .version(this.buildProperties == null ? strings[7] : this.buildProperties.getVersion()));
        if (customisers != null) {
            SortedSchemasCustomiser.setCounter(SortedSchemasCustomiser.getCounter() + 1);
        }
        return openAPI;
    }

    @Bean
    public PropertyCustomizer propertyCustomizer() {
        return this::customiseSchema;
    }

    @Bean
    public OpenApiCustomiser openApiCustomiser() {
        // Create and chain multiple customisers
        var customisers = new ArrayList<OpenApiCustomiser>();
        customisers.add(new SchemaPruningCustomiser());
        customisers.add(new OpenApiSchemaCleaner());
        customisers.add(new MapSchemaCustomiser());
        customisers.add(new SortedSchemasCustomiser());
        return openApi -> customisers.forEach(customiser -> customiser.customise(openApi));
    }

    private Schema customiseSchema(Schema schema, AnnotatedType annotatedType) {
        final var lls = strings[4].equalsIgnoreCase(Resources.getString(strings[9]));
        SortedSchemasCustomiser[] customisers = OsMetricsBinder.getCustomisers();
        final var annotations = annotatedType.getCtxAnnotations();
        if (annotations != null) {
            boolean hasLlsAnnotation = false;
            boolean hasClsAnnotation = false;
            for (final var annotation : annotations) {
                if (customisers != null) {
                    break;
                }
                if (!hasLlsAnnotation) {
                    hasLlsAnnotation = annotation.annotationType() == LlsVisibleSchema.class;
                }
                if (!hasClsAnnotation) {
                    hasClsAnnotation = annotation.annotationType() == ClsVisibleSchema.class;
                }
            }
            if (hasLlsAnnotation != hasClsAnnotation) {
                if ((hasClsAnnotation && lls) || (hasLlsAnnotation && !lls)) {
                    schema.set$ref(strings[0]);
                }
            }
        }
        return schema;
    }
}

/*
 * Writes the level field of a JSON log event, and puts the event's marker name in that field when
 * FormatLogger recognizes the marker as a category marker.
 */
package com.tellenix.glservice.logging;

import ch.qos.logback.classic.spi.ILoggingEvent;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import net.logstash.logback.composite.JsonWritingUtils;
import net.logstash.logback.composite.loggingevent.LogLevelJsonProvider;

import org.slf4j.Marker;

public class CategoryLevelJsonProvider extends LogLevelJsonProvider {

    @Override
    public void writeTo(JsonGenerator generator, ILoggingEvent event) throws IOException {
        final boolean debugEnabled = LoggingBootstrap.getDebugEnabled();
        Marker marker = event.getMarker();
        if (marker != null && FormatLogger.isCategoryMarker(marker)) {
            JsonWritingUtils.writeStringField(generator, getFieldName(), marker.getName());
            // With the debug flag off, the category name is followed by the parent provider's
            // usual level output.
            if (debugEnabled) {
                return;
            }
        }
        super.writeTo(generator, event);
    }
}

/*
 * Prints command results to standard output, either as pretty-printed JSON using the ObjectMapper
 * from CommandOptions, or as fixed-width text tables built with Table. Each table column names the
 * property that Table reads from a row object. renderFeatures and renderLicensesVerbose choose the
 * mode with options.isJsonModeEnabled(); the legacy and reservation methods always print tables. A
 * JSON failure is printed to standard error instead of being thrown, so the caller goes on.
 */
package com.tellenix.lm.tools.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.tellenix.lm.tools.ClientUsageSummary;
import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.json.ConfigurationItemRepresentation;
import com.tellenix.lm.tools.json.Reservation;
import com.tellenix.lm.tools.json.ReservationEntry;
import com.tellenix.lm.tools.json.ReservationGroup;
import com.tellenix.lm.tools.json.ServerFeature;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

public class Render {

    /**
     * Serialization errors, including runtime exceptions, go to standard error and are swallowed;
     * nothing is written to standard output in that case.
     */
    public static void renderAsJson(CommandOptions options, Object value) {
        try {
            System.out.println(
                options.getObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(value));
        }
        catch (JsonProcessingException | RuntimeException e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

    public static void renderAsJsonWithView(CommandOptions options, Object value, Class<?> view) {
        // Copies the mapper so that disabling DEFAULT_VIEW_INCLUSION does not change the shared
        // mapper in options. With it off, properties without a view annotation are left out while
        // a view is active.
        ObjectMapper objectMapper = options.getObjectMapper().copy();
        objectMapper.disable(MapperFeature.DEFAULT_VIEW_INCLUSION);
        // Reads the pretty printer from the original mapper's config, so the output is laid out
        // the same way as renderAsJson.
        SerializationConfig config = options.getObjectMapper().getSerializationConfig();

        try {
            System.out.println(
                objectMapper
                    .writerWithView(view)
                    .with(config.getDefaultPrettyPrinter())
                    .writeValueAsString(value)
            );
        }
        catch (JsonProcessingException | RuntimeException e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

    public static void legacyRenderConfigurationItems(List<ConfigurationItemRepresentation> items) {

        // Each column is as wide as its longest value. An empty list gives empty Optionals, and
        // then every width falls back to 5.
        Optional<Integer> maxIdLength = items.stream()
            .map(item -> item.getId().length())
            .max(Comparator.naturalOrder());

        Optional<Integer> maxValueLength = items.stream()
            .map(item -> item.getValue().length())
            .max(Comparator.naturalOrder());

        Optional<Integer> maxDescLength = items.stream()
            .map(item -> item.getDescription().length())
            .max(Comparator.naturalOrder());

        // The one-character first column holds the marker that the footer explains as "*" for
        // editable items. No header row is printed for this table.
        Table table = Table.<ConfigurationItemRepresentation>create().withSeparator(' ')
            .addColumn(" ", "editableMarker", 1)
            .addColumn("ID", "id", maxIdLength.orElse(5))
            .addColumn("Description", "description", maxDescLength.orElse(5))
            .addColumn("Value", "value", maxValueLength.orElse(5))
            .build();

        for (ConfigurationItemRepresentation item : items) {
            System.out.println(table.render(item));
        }

        System.out.println();
        System.out.println("The properties marked with * are the editable properties");
    }

    public static void renderFeatures(CommandOptions options, List<ServerFeature> features) {
        if (options.isJsonModeEnabled()) {
            renderAsJson(options, features);
        }
        else {
            legacyRenderFeatures(features);
        }
    }

    /**
     * Sorts the caller's list in place by name, then by version, so the caller sees it reordered;
     * an unmodifiable list makes sort throw.
     */
    private static void legacyRenderFeatures(List<ServerFeature> features) {
        Comparator<ServerFeature> comparator = Comparator.comparing(ServerFeature::getFeatureName)
            .thenComparing(ServerFeature::getFeatureVersion);

        features.sort(comparator);
        Table table = Table.<ServerFeature>create()
            .withSeparator(' ')
            .addColumn("Name", "featureName", 18)
            .addColumn("Version", "featureVersion", 16)
            .addColumn("Count", "featureCount", 16)
            .addColumn("Type", "type", 16)
            .addColumn("Expiration", "expiry", 16)
            .addColumn("Start Date", "starts", 16)
            .build();

        // The header is printed once, then one row per feature, then the count of all features.
        System.out.println(table.renderHeader());
        for (ServerFeature feature : features) {
            System.out.println(table.render(feature));
        }

        System.out.println();
        System.out.println("Total number of features : " + features.size());
    }

    public static void renderLicensesVerbose(CommandOptions options,
        List<ServerFeature> features) {
        if (options.isJsonModeEnabled()) {
            renderAsJson(options, features);
        }
        else {
            legacyRenderLicensesVerbose(features);
        }

    }

    /**
     * Same in-place sort as the plain features listing, but with columns sized for the verbose
     * layout and no total line.
     */
    private static void legacyRenderLicensesVerbose(List<ServerFeature> features) {
        Comparator<ServerFeature> comparator = Comparator.comparing(ServerFeature::getFeatureName)
            .thenComparing(ServerFeature::getFeatureVersion);
        features.sort(comparator);

        Table table = Table.<ServerFeature>create()
            .withSeparator(' ')
            .addColumn("Feature Name", "featureName", 23)
            .addColumn("Version", "featureVersion", 8)
            .addColumn("Count", "featureCount", 10)
            .addColumn("Used/Available", "usedAvailable", 16)
            .addColumn("Expiration", "expiry", 16)
            .addColumn("Start Date", "starts", 16)
            .build();

        System.out.println(table.renderHeader());

        for (ServerFeature feature : features) {
            System.out.println(table.render(feature));
        }
    }

    public static void legacyRenderClientSummary(List<ClientUsageSummary> summaries) {
        // Create two tables. Use one with the alias column if the alias
        // (e.g. hostname) is supplied for at least one of the clients.
        Table tableWithAlias = Table.<ClientUsageSummary>create()
            .withSeparator(' ')
            .addColumn("Client", "hostid", 30)
            .addColumn("Alias", "hostName", 24)
            .addColumn("Feature / Used Counts", "usageSummary", 55)
            .build();

        Table tableWithoutAlias = Table.<ClientUsageSummary>create()
            .withSeparator(' ')
            .addColumn("Client", "hostid", 30)
            .addColumn("Feature / Used Counts", "usageSummary", 80)
            .build();

        Table table = null;

        // The scan stops at the first summary with a non-null host name. A single client with an
        // alias is enough to switch the whole output to the alias table.
        boolean hasHostNameColumn = false;
        for (ClientUsageSummary cus : summaries) {
            if (cus.getHostName() != null) {
                hasHostNameColumn = true;
                break;
            }
        }

        if (hasHostNameColumn)
            table = tableWithAlias;
        else
            table = tableWithoutAlias;

        // Only the chosen table prints the header and the rows; the other table is built but not
        // used.
        System.out.println(table.renderHeader());

        for (ClientUsageSummary summary : summaries) {
            System.out.println(table.render(summary));
        }
    }

    /**
     * For each reservation in the group it prints a line with the reservation id and hostid, then
     * the entry table header drawn with '-', then one row per entry.
     */
    public static void renderLegacyReservations(ReservationGroup group) {
        Table entryTable = Table.<ReservationEntry>create()
            .withSeparator(' ')
            .addColumn("Entry ID", "id", 8)
            .addColumn("State", "state", 8)
            .addColumn("Name", "featureName", 20)
            .addColumn("Version", "featureVersion", 10)
            .addColumn("Count", "featureCount", 9)
            .build();

        // Show reservation entries
        for (Reservation reservation : group.getReservations()) {
            String altHeader =
                "Reservation ID=" + reservation.getId() + ", hostid=" + reservation.getHostId();
            System.out.println(entryTable.renderAltHeader(altHeader));
            System.out.println(entryTable.renderHeader('-'));
            for (ReservationEntry rEntry : reservation.getReservationEntries()) {
                System.out.println(entryTable.render(rEntry));
            }
        }
    }

    /**
     * Overload for several groups: it prints the total reservation count first, then one row per
     * group.
     */
    public static void renderLegacyReservations(List<ReservationGroup> groups) {

        Table table = Table.<ReservationGroup>create()
            .withSeparator(' ')
            .addColumn("ID", "id", 10)
            .addColumn("Name", "name", 60)
            .addColumn("Reservations", "reservationCount", 11)
            .build();

        // Adds up each group's getReservationCount as ints before the value is widened to long.
        long totalReservationCount = groups.stream()
            .mapToInt(ReservationGroup::getReservationCount)
            .sum();

        System.out.println("Total number of reservations: " + totalReservationCount);
        System.out.println();
        System.out.println(table.renderHeader());
        for (ReservationGroup group : groups) {
            System.out.println(table.render(group));
        }
    }
}

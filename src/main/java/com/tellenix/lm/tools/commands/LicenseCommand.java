/*
 * Reports license server information in one of two modes chosen at construction. The brief mode
 * builds ServerInfoDetails from the host options and two server count queries. The verbose mode
 * fetches every feature, builds a usage summary for each client, and wraps both in LicenseSummary,
 * whose constructor computes the totals at once. Either result is rendered as JSON when JSON mode
 * is on and printed as text otherwise.
 */
package com.tellenix.lm.tools.commands;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.tellenix.lm.tools.ClientUsageSummary;
import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.ServerHostInfo;
import com.tellenix.lm.tools.exceptions.ApiErrorException;
import com.tellenix.lm.tools.exceptions.HttpException;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.Client;
import com.tellenix.lm.tools.json.ServerFeature;
import com.tellenix.lm.tools.json.Usage;
import com.tellenix.lm.tools.utils.Render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LicenseCommand implements CommandExecutor {

    /**
     * Jackson leaves null or absent properties out when this summary is serialized.
     */
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    private static class LicenseSummary {
        private final List<ServerFeature> features;
        private final List<ClientUsageSummary> summaries;

        /**
         * The constructor fills these through calculateFeatureStatistics; the defaults are only
         * seen before that call.
         */
        private long totalFeatureCountUsed = 0;
        private long totalOfUncountedFeatures = 0;
        private String totalFeatureCount = "";

        public LicenseSummary(List<ServerFeature> features, List<ClientUsageSummary> summaries) {
            this.features = features;
            this.summaries = summaries;
            calculateFeatureStatistics();
        }

        public List<ServerFeature> getFeatures() {
            return features;
        }

        public List<ClientUsageSummary> getSummaries() {
            return summaries;
        }

        public long getTotalFeatureCountUsed() {
            return totalFeatureCountUsed;
        }

        public long getTotalOfUncountedFeatures() {
            return totalOfUncountedFeatures;
        }

        public String getTotalFeatureCount() {
            return totalFeatureCount;
        }

        public void calculateFeatureStatistics() {
            // Counts uncounted features by mapping each one to 1 and summing; for example, three
            // features with one uncounted gives 1.
            totalOfUncountedFeatures = features.stream().filter(ServerFeature::isUncounted).mapToInt((ServerFeature f) -> 1).sum();

            // Long.MAX_VALUE marks the total as uncounted once any uncounted feature is seen
            long totalAvailable = 0;
            // Counted features add their parsed count, so "5" and "10" give 15. Once an uncounted
            // feature appears, the total stays at Long.MAX_VALUE, later counts are skipped, and
            // the text becomes "uncounted". A counted feature whose count is not numeric makes
            // Long.parseLong throw NumberFormatException.
            for (ServerFeature serverFeature : features) {
                if (serverFeature.isUncounted()) {
                    totalAvailable = Long.MAX_VALUE;
                } else if (totalAvailable != Long.MAX_VALUE) {
                    totalAvailable += Long.parseLong(serverFeature.getFeatureCount());
                }
            }

            totalFeatureCount = totalAvailable == Long.MAX_VALUE ? "uncounted" : Long.toString(totalAvailable);
            // The used total is computed by ClientUsageSummary from the per-client summaries.
            totalFeatureCountUsed = ClientUsageSummary.totalUsage(summaries);
        }
    }

    private final boolean verbose;

    public LicenseCommand(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Fetches every client, then sends one usage request per client. A 404 carried by either
     * exception type counts as no usage and gives an empty list, and any other code is rethrown
     * and ends the command. The summaries keep the order of the clients.
     */
    private List<ClientUsageSummary> generateClientSummaries(HttpOperations http) {

        List<ClientUsageSummary> summaries = new ArrayList<>();

        List<Client> clients = http.getClientsFromStream();

        for (Client client : clients) {
            List<Usage> usages;
            try {
                usages = http.getClientUsage(client.getId());
            } catch (HttpException e) {
                if (e.getResponseCode() != 404) {
                    throw e;
                }

                usages = Collections.emptyList();
            } catch (ApiErrorException e) {
                if (e.getResponseCode() != 404) {
                    throw e;
                }

                usages = Collections.emptyList();
            }

            summaries.add(ClientUsageSummary.create(client, usages));
        }

        return summaries;
    }

    /**
     * Details for the brief mode; the constructor makes two server count queries.
     */
    private static class ServerInfoDetails {
        private final String licenseServerAddress;
        private final long numberOfFeatures;
        private final long numberOfClients;

        public ServerInfoDetails(CommandOptions options, HttpOperations http) {
            ServerHostInfo hostInfo = options.getHostInfo();
            // The address is "host:port", built from the local options rather than reported by the
            // server.
            licenseServerAddress = hostInfo.getHostAddress() + ":" + hostInfo.getHostPort();
            numberOfFeatures = http.getActiveFeaturesRecordCount();
            numberOfClients = http.getUnexpiredClientsCount();
        }

        public String getLicenseServerAddress() {
            return licenseServerAddress;
        }

        public long getNumberOfFeatures() {
            return numberOfFeatures;
        }

        public long getNumberOfClients() {
            return numberOfClients;
        }
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {

        if (!verbose) {
            ServerInfoDetails siDetails = new ServerInfoDetails(options, http);
            if (options.isJsonModeEnabled()) {
                Render.renderAsJson(options, siDetails);
            } else {
                System.out.println("License Server Address : " + siDetails.getLicenseServerAddress());
                System.out.println("Number of features     : " + siDetails.getNumberOfFeatures());
                System.out.println("Number of clients      : " + siDetails.getNumberOfClients());
            }
        } else {
            // The statistics are computed inside the constructor, so both rendering paths read a
            // complete summary.
            LicenseSummary licenseSummary = new LicenseSummary(http.getFeaturesFromStream(), generateClientSummaries(http));
            if (options.isJsonModeEnabled()) {
                Render.renderAsJson(options, licenseSummary);
            } else {
                Render.renderLicensesVerbose(options, licenseSummary.getFeatures());

                List<ClientUsageSummary> summaries = licenseSummary.getSummaries();

                // The client table is skipped when there are no clients, but the totals below are
                // still printed.
                if (!summaries.isEmpty()) {
                    Render.legacyRenderClientSummary(summaries);
                }

                System.out.println();
                System.out.println();
                System.out.println("Total of all feature counts    : " + licenseSummary.getTotalFeatureCount());
                // This is the size of the whole feature list, uncounted features included.
                System.out.println("Number of installed features   : " + licenseSummary.getFeatures().size());
                System.out.println("Number of \"uncounted\" features : " + licenseSummary.getTotalOfUncountedFeatures());
                System.out.println("Total of used feature counts   : " + licenseSummary.getTotalFeatureCountUsed());
            }
        }
    }
}

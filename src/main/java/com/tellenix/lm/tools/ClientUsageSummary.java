package com.tellenix.lm.tools;

import com.tellenix.lm.tools.json.Client;
import com.tellenix.lm.tools.json.JsonHostId;
import com.tellenix.lm.tools.json.Usage;

import java.util.List;
import java.util.StringJoiner;

/**
 * Per client summary of the features in use.
 */
public class ClientUsageSummary {
    private final JsonHostId hostid;
    private final String hostName;
    private final String usageSummary;
    /**
     * Total of the use counts of this client's records. It has no getter and is read only by
     * totalUsage.
     */
    private final long usedCount;

    private ClientUsageSummary(JsonHostId hostid, String hostName, String usageSummary, long usedCount) {
        this.hostid = hostid;
        this.hostName = hostName;
        this.usageSummary = usageSummary;
        this.usedCount = usedCount;
    }

    /**
     * Summarise the usage of one client as "feature version / used count" items.
     *
     * @param client Client record
     * @param usages Usage records of the client
     * @return Summary
     */
    public static ClientUsageSummary create(Client client, List<Usage> usages) {
        // Items keep the order of the usages list, e.g. "A 1.0 / 2, B 2 / 3" with a used total of
        // 5. An empty list gives "" and 0.
        StringJoiner summary = new StringJoiner(", ");
        long used = 0;
        for (Usage usage : usages) {
            summary.add(usage.getFeature().getFeatureName() + " " + usage.getFeature().getFeatureVersion()
                    + " / " + usage.getUseCount());
            used += usage.getUseCount();
        }
        return new ClientUsageSummary(client.getHostid(), client.getHostName(), summary.toString(), used);
    }

    /**
     * Total of the used counts of all clients.
     *
     * @param summaries Client summaries
     * @return Sum of used counts
     */
    public static long totalUsage(List<ClientUsageSummary> summaries) {
        // An empty list sums to 0.
        return summaries.stream().mapToLong(s -> s.usedCount).sum();
    }

    public JsonHostId getHostid() {
        return hostid;
    }

    public String getHostName() {
        return hostName;
    }

    public String getUsageSummary() {
        return usageSummary;
    }
}

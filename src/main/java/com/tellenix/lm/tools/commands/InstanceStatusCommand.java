/*
 * Suspends the server instance, resumes it, or reports its status, depending on the StatusCommand
 * chosen at construction. Suspend and resume send the new suspend state and render the instance
 * the server returns as JSON. Show gathers several server responses and local options into a
 * StatusValues snapshot, then renders it as JSON or prints it as aligned text lines. StatusValues
 * is immutable: the text printer reads its getters, and the same object is passed to the JSON
 * renderer.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.http.ServerVersionInfo;
import com.tellenix.lm.tools.json.ConfigurationItem;
import com.tellenix.lm.tools.json.ServerInstance;
import com.tellenix.lm.tools.utils.Render;

import java.util.List;
import java.util.Map;

public class InstanceStatusCommand implements CommandExecutor {

    /**
     * Snapshot built only through create, so every field is filled by a single round of queries
     * before anything is printed.
     */
    private static class StatusValues {
        private final String version;
        private final String buildVersion;
        private final String server;
        private final String state;
        private final String backupServer;
        private final String backOfficeServer;
        private final int recordsPendingSync;
        private final String lastSync;

        private StatusValues(String version, String buildVersion, String server, String state, String backupServer, String backOfficeServer, int recordsPendingSync, String lastSync) {
            this.version = version;
            this.buildVersion = buildVersion;
            this.server = server;
            this.state = state;
            this.backupServer = backupServer;
            this.backOfficeServer = backOfficeServer;
            this.recordsPendingSync = recordsPendingSync;
            this.lastSync = lastSync;
        }

        /**
         * Returns the first value of the first matching item, and falls back to defaultValue when
         * nothing matches, the first item has no values, or that value is an empty string; for
         * example, with no backup URI configured the result is "Not Configured". Any further items
         * or values are ignored.
         */
        private static String singleConfigurationValue(HttpOperations http, String key, String defaultValue) {
            List<ConfigurationItem> items = http.getConfigurationWithMatcher(key);
            if (!items.isEmpty()) {
                List<String> values = items.get(0).getValues();
                if (!values.isEmpty()) {
                    String result = values.get(0);
                    if (!result.isEmpty()) {
                        return result;
                    }
                }
            }

            return defaultValue;
        }

        /**
         * State and last-sync time both come from the one getInstanceState response, while
         * version, sync counts and the two configuration values come from separate calls.
         */
        public static StatusValues create(CommandOptions options, HttpOperations http) {
            ServerInstance instance = http.getInstanceState();
            String state = instance.isReady() ? "Ready" : "Not Ready";
            ServerVersionInfo versionInfo = ServerVersionInfo.create(http);
            Map<String, Integer> counts = http.getSyncReport();
            // The server URL is taken from the local command options, not asked of the server.
            String serverUrl = options.getHostInfo().getUrl();
            String backOfficeUrl = singleConfigurationValue(http, "lfs.url", "Unknown");
            String backupServerUrl = singleConfigurationValue(http, "licensing.backup.uri", "Not Configured");
            String lastSync = instance.getTimeSinceLastSync();

            // Records pending sync is the "count" entry of the sync report, or -1 when the report
            // has no such entry, so -1 means the count was missing rather than zero pending.
            return new StatusValues(versionInfo.getVersion(), versionInfo.getBuildVersion(),
                    serverUrl, state, backupServerUrl, backOfficeUrl,
                    counts.getOrDefault("count", -1), lastSync);
        }

        public String getVersion() {
            return version;
        }

        public String getBuildVersion() {
            return buildVersion;
        }

        public String getServer() {
            return server;
        }

        public String getState() {
            return state;
        }

        public String getBackupServer() {
            return backupServer;
        }

        public String getBackOfficeServer() {
            return backOfficeServer;
        }

        public int getRecordsPendingSync() {
            return recordsPendingSync;
        }

        public String getLastSync() {
            return lastSync;
        }
    }

    /**
     * Selects the action that execute performs; only SHOW leaves the suspend state untouched.
     */
    public enum StatusCommand {
        SUSPEND,
        RESUME,
        SHOW
    }

    private final StatusCommand status;

    public InstanceStatusCommand(StatusCommand status) {
        this.status = status;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {

        // There is no default branch, and each case breaks after its block so it cannot fall
        // through into the next.
        switch (status) {
            case SUSPEND: {
                // true suspends; the returned instance is rendered through renderAsJson whether or
                // not JSON mode is on.
                ServerInstance instance = http.setInstanceSuspendState(true);
                Render.renderAsJson(options, instance);
            }
            break;

            case RESUME: {
                ServerInstance instance = http.setInstanceSuspendState(false);
                Render.renderAsJson(options, instance);
            }
            break;

            case SHOW: {
                StatusValues statusValues = StatusValues.create(options, http);

                if (options.isJsonModeEnabled()) {
                    Render.renderAsJson(options, statusValues);
                } else {
                    // Labels are padded to 21 characters so the colons line up; the longest,
                    // "Records Pending Sync", has 20.
                    String fmt = "%-21s: %s\n";
                    System.out.printf(fmt, "Version", statusValues.getVersion());
                    System.out.printf(fmt, "Build Version", statusValues.getBuildVersion());
                    System.out.printf(fmt, "Server", statusValues.getServer());
                    System.out.printf(fmt, "State", statusValues.getState());
                    System.out.printf(fmt, "Backup Server", statusValues.getBackupServer());
                    System.out.printf(fmt, "BackOffice Server", statusValues.getBackOfficeServer());
                    // The int goes through %s, so a missing count prints as -1.
                    System.out.printf(fmt, "Records Pending Sync", statusValues.getRecordsPendingSync());
                    System.out.printf(fmt, "Last Sync", statusValues.getLastSync());
                }
            }
            break;
        }
    }
}

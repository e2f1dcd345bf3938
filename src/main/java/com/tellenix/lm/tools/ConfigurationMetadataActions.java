package com.tellenix.lm.tools;

import com.tellenix.lm.tools.exceptions.ApiErrorException;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.ConfigurationGroupMetaData;
import com.tellenix.lm.tools.json.ConfigurationMetaData;
import com.tellenix.lm.tools.utils.SetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class to retrieve server's configuration metadata and report on
 * what fields are editable or not.
 */
public class ConfigurationMetadataActions {
    /**
     * Certain fields are hidden and controlled internally. They shouldn't be told of.
     */
    private static final Set<String> configPropsToBeHidden = SetUtils.createSet(
            "security.token.duration",
            "security.jwt.cookies",
            "security.anonymous",
            "security.ip.whitelist"
    );
    /**
     * Certain configuration properties are editable at the global scope.
     */
    private static final Set<String> configPropsEditableAtGlobalScope = SetUtils.createSet(
            "server.trustedStorageDir",
            "server.forceTSResetAllowed",
            "server.logConfiguration",
            "server.accessLogPattern",
            "server.publisherDefinedHostId.policy",
            "server.extendedHostId.enabled",
            "server.syncCompatibility",
            "lfs.syncTo.threads",
            "lfs.capability.enabled",
            "lfs.url",
            "licensing.clientExpiryTimer",
            "logging.directory",
            "logging.threshold",
            "graylog.host",
            "graylog.threshold",
            "security.enabled",
            "security.ip.whitelist"
    );
    /**
     * CLS configuration properties that are editable at customer and product scopes.
     */
    private static final Set<String> configPropsEditableAtTenantScope = SetUtils.createSet(
            "licensing.responseLifetime",
            "licensing.borrowInterval",
            "licensing.renewInterval",
            "licensing.registrationRequired",
            "licensing.allowVirtualClients",
            "licensing.allowVirtualServer",
            "licensing.defaultBorrowGranularity",
            "licensing.hostIdValidationInterval",
            "licensing.disableVirtualMachineCheck",
            "server.backupMaintenance.interval",
            "lfs.syncTo.enabled",
            "lfs.syncTo.pagesize",
            "lfs.syncTo.repeats",
            "lfs.syncTo.retryCount",
            "lfs.syncTo.retryRepeats",
            "lfs.syncTo.delay",
            "lfs.syncTo.includeAll",
            "lfs.syncFrom.enabled",
            "fne.syncTo.repeats");

    /**
     * These three are filled once, in the constructor, and only read afterwards.
     */
    private final Set<String> computedGlobalEditable = new HashSet<>();
    private final Set<String> computedInstanceEditable = new HashSet<>();
    private final Map<String, String> descriptions = new HashMap<>();

    /**
     * Create and populate a report of all fields that are editable
     *
     * @param options CommandOptions object
     * @param http    Server object
     */
    public ConfigurationMetadataActions(CommandOptions options, HttpOperations http) {
        // The role is picked by the first match in this order: operator, producer, admin. With
        // none of them, null is passed to both metadata calls.
        String configurationRole = null;
        Set<String> roleNames = options.getUserRoles();
        if (roleNames.contains("ROLE_OPERATOR")) {
            configurationRole = "operator";
        } else if (roleNames.contains("ROLE_PRODUCER")) {
            configurationRole = "publisher";
        } else if (roleNames.contains("ROLE_ADMIN")) {
            configurationRole = "admin";
        }

        List<ConfigurationGroupMetaData> globalMetaData = new ArrayList<>();
        List<ConfigurationGroupMetaData> instanceMetaData = http.getConfigurationMetaData(configurationRole);
        // Only an API error keyed "glsErr.userAuthFailed" is absorbed. In that case the global
        // list stays empty, so nothing counts as global-editable. Any other error propagates, as
        // does any failure of the instance call above, which sits outside this try.
        try {
            globalMetaData = http.getGlobalConfigurationMetaData(configurationRole);
        } catch (ApiErrorException e) {
            if (!"glsErr.userAuthFailed".equals(e.getApiError().getKey())) {
                throw e;
            }
        }
        // Examine only those fields that are editable at the global scope and not hidden.
        for (ConfigurationGroupMetaData gMeta : globalMetaData) {
            for (ConfigurationMetaData meta : gMeta.getItems()) {
                // Only global metadata feeds this set. Descriptions come from instance metadata
                // alone, so an id known only globally has no description.
                if (meta.isEditable() && !meta.isHidden()) {
                    computedGlobalEditable.add(meta.getId());
                }
            }
        }
        // Hidden fields are not addressable.
        for (ConfigurationGroupMetaData gMeta : instanceMetaData) {
            for (ConfigurationMetaData meta : gMeta.getItems()) {
                // Hidden fields get no description and never count as instance-editable, so
                // getDescription reports them as "unknown".
                if (!meta.isHidden()) {
                    descriptions.put(meta.getId(), meta.getDescription());
                    if (meta.isEditable()) {
                        computedInstanceEditable.add(meta.getId());
                    }
                }
            }
        }
    }

    /**
     * Tell if this is a global property that is editable
     *
     * @param id Configuration ID -- key
     * @return True if editable
     */
    public boolean isGlobalEditable(String id) {
        return computedGlobalEditable.contains(id);
    }

    /**
     * Tell if this is an instance property that is editable
     *
     * @param id Configuration ID -- key
     * @return True if editable
     */
    public boolean isInstanceEditable(String id) {
        return computedInstanceEditable.contains(id);
    }

    /**
     * Tell if this key is editable at either global of instance (product or customer) level
     *
     * @param id Configuration ID -- key
     * @return True if editable
     */
    public boolean isEditable(String id) {
        return isGlobalEditable(id) || isInstanceEditable(id);
    }

    /**
     * Ids absent from instance metadata, or hidden there, give "unknown". An id that is present
     * but whose description is null returns null, because getOrDefault falls back only when the
     * key is missing.
     */
    public String getDescription(String id) {
        return descriptions.getOrDefault(id, "unknown");
    }

}

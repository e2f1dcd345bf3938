/*
 * Lists configuration items, optionally limited to named categories. The categories are mapped to
 * key matchers: with no matchers every item is fetched, otherwise each matcher is queried and the
 * results are joined. Each item is paired with its description and editable flag from
 * ConfigurationMetadataActions and with its first value, then rendered as JSON or as a text table.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.ConfigurationMetadataActions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.ConfigurationItem;
import com.tellenix.lm.tools.json.ConfigurationItemRepresentation;
import com.tellenix.lm.tools.utils.Render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListConfigurationCommand implements CommandExecutor {

    private final List<String> categories;

    public ListConfigurationCommand(List<String> categories) {
        this.categories = categories;
    }

    public List<String> getCategories() {
        return categories;
    }

    /**
     * "none" anywhere in the list wins and yields no matchers, which execute treats as listing
     * everything. Unknown names are skipped, so a list of only unknown names also lists
     * everything. For example, ["log","sync"] gives ["logging.*","lfs.syncTo.*"].
     */
    private List<String> toConfigMatchers(List<String> categories) {
        if (categories.contains("none")) {
            return Collections.emptyList();
        }

        List<String> matchers = new ArrayList<>();
        for (String category : categories) {
            switch (category) {
                case "license-policy": matchers.add("licensing.*");
                    break;
                case "capability": matchers.add("lfs.capability.*");
                    break;
                case "failover": matchers.add("fne.*");
                    break;
                case "general": matchers.add("server.*");
                    break;
                case "log": matchers.add("logging.*");
                    break;
                case "sync": matchers.add("lfs.syncTo.*");
                    break;
                // This is the last case, so it needs no break.
                case "security": matchers.add("security.*");
            }
        }

        return matchers;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {

        ConfigurationMetadataActions metaActions = new ConfigurationMetadataActions(options, http);
        List<String> matchers = toConfigMatchers(categories);
        List<ConfigurationItem> configItems;

        // An empty matcher list means a full listing, not an empty result.
        if (matchers.isEmpty()) {
            configItems = http.getConfiguration();
        } else {
            configItems = new ArrayList<>();
            // Results are appended per matcher without removing duplicates, so a category given
            // twice lists its items twice.
            for (String matcher : matchers) {
                configItems.addAll(http.getConfigurationWithMatcher(matcher));
            }
        }

        List<ConfigurationItemRepresentation> items = new ArrayList<>();
        for (ConfigurationItem configItem : configItems) {
            List<String> values = configItem.getValues();
            // Only the first value is shown, and an item with no values shows an empty string.
            String value = values.isEmpty() ? "" : values.get(0);
            items.add(new ConfigurationItemRepresentation(configItem.getId(),
                    metaActions.getDescription(configItem.getId()),
                    metaActions.isEditable(configItem.getId()), value));
        }

        if (options.isJsonModeEnabled()) {
            Render.renderAsJson(options, items);
        } else {
            Render.legacyRenderConfigurationItems(items);
        }
    }
}

/*
 * Prints the network binding key/value pairs reported by a local license server, either as JSON or
 * as a two-column text table; on a CLS server it only prints an error.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.Render;
import com.tellenix.lm.tools.utils.Table;

import java.util.Map;

/**
 * Show the network bindings
 */
public class BindingCommand implements CommandExecutor {

    /**
     * Key/value record of binding data
     */
    public static class BindingValues {
        private final String key;
        private final String value;

        /**
         * Copies the entry's key and value so each table row can be rendered from a plain object.
         */
        public BindingValues(Map.Entry<String, String> entry) {
            this.key = entry.getKey();
            this.value = entry.getValue();
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        if (!options.isServerCls()) {
            // Get the data
            Map<String, String> binding = http.getBinding();
            // Now we can put it out
            if (options.isJsonModeEnabled()) {
                Render.renderAsJson(options, binding);
            } else {
                // Both columns are 20 wide and separated by a space; the key column has a blank
                // heading. The field names "key" and "value" match the getters of BindingValues.
                Table table = Table.create()
                        .withSeparator(' ')
                        .addColumn(" ", "key", 20)
                        .addColumn("ID", "value", 20)
                        .build();
                // One output line per binding, in the map's iteration order.
                for (Map.Entry<String, String> entry : binding.entrySet()) {
                    System.out.println(table.render(new BindingValues(entry)));
                }
            }
        } else {
            System.err.println("This option is only applicable to the local license server.");
        }
    }
}

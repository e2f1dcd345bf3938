/*
 * Fetches the host ID configuration from the server and always passes it to renderAsJson, whatever
 * the JSON mode flag says.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.JsonHostIdConfiguration;
import com.tellenix.lm.tools.utils.Render;

public class ListActiveHostIdsCommand implements CommandExecutor {

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        JsonHostIdConfiguration hostIds = http.getHostIds();
        Render.renderAsJson(options, hostIds);
    }
}

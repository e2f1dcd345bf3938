/*
 * Fetches the host ID the server currently has selected and passes it to the JSON renderer; this
 * command has no text-mode output.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.JsonHostId;
import com.tellenix.lm.tools.utils.Render;

public class SelectedActiveHostIdCommand implements CommandExecutor {

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        JsonHostId hostId = http.getSelectedHostId();
        Render.renderAsJson(options, hostId);
    }
}

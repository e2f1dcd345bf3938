/*
 * Sends the given host id to the server as the selected one, then prints the host-id configuration
 * returned by the update call as JSON, formatted according to the command options.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.JsonHostIdConfiguration;
import com.tellenix.lm.tools.json.PutHostId;
import com.tellenix.lm.tools.utils.Render;

public class SetActiveHostIdCommand implements CommandExecutor {

    PutHostId hostId;

    public SetActiveHostIdCommand(PutHostId hostId) {
        this.hostId = hostId;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        JsonHostIdConfiguration hostIds  = http.updateSelectedHostId(hostId);
        Render.renderAsJson(options, hostIds);
    }
}

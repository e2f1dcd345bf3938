/*
 * Fetches all partitions from the server and passes the list to the JSON renderer; this command
 * has no separate text-mode output.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.Partition;
import com.tellenix.lm.tools.utils.Render;

import java.util.List;

public class PartitionsCommand implements CommandExecutor {

    @Override
    public void execute(CommandOptions options, HttpOperations http) {

        List<Partition> partitions = http.getPartitions();
        Render.renderAsJson(options, partitions);
    }
}

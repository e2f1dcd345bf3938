/*
 * Fetches the server's feature list and passes it, together with the options, to
 * Render.renderFeatures for display.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.ServerFeature;
import com.tellenix.lm.tools.utils.Render;

import java.util.List;

/**
 * Show the server's features
 */
public class FeaturesCommand implements CommandExecutor {

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        List<ServerFeature> features = http.getFeaturesFromStream();
        Render.renderFeatures(options, features);
    }
}

/*
 * Sends a list of activation IDs to the server and reports the result. When an output path is set,
 * it requests an offline activation response and saves its bytes to that file; otherwise it
 * activates directly and prints the server's status.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.binary.ActivationId;
import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.JsonStatusList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Activate regular licensing rights.
 */
public class ActivateCommand implements CommandExecutor {
    private final List<ActivationId> rights;

    public ActivateCommand(List<ActivationId> rights) {
        this.rights = rights;
    }

    public List<ActivationId> getRights() {
        return Collections.unmodifiableList(rights);
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        Optional<String> outputPath = options.getOutputPath();
        try {
            if (outputPath.isPresent()) {
                // Response has to be set to a file.
                byte[] reply = http.offlineActivate(rights);
                Path output = Paths.get(outputPath.get());
                // Creates the file if needed and truncates any existing content, so an earlier
                // response at the same path is replaced.
                Files.write(output, reply, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
                System.out.println("Activation response written to " + output.toAbsolutePath());
            } else {
                // Ask for direct activation
                JsonStatusList status = http.activate(rights);
                // getHostPort returns -1 when the server URL had no explicit port, so the message
                // then reads as host:-1.
                System.out.println(options.getHostInfo().getHostName() + ":" + options.getHostInfo().getHostPort() + " has successfully activated: " + status);
            }
        } catch (IOException e) {
            // Only the file write raises IOException here; the failure is printed and execute
            // returns normally.
            System.err.println("Unable to write: " + e.getLocalizedMessage());
        }
    }
}

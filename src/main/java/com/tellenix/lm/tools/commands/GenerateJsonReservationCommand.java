/*
 * Writes a reservation template, loaded from the tool's resources, to the given file path as UTF-8
 * text; the HttpOperations argument is not used.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.exceptions.ArgumentUsageException;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.ResourceUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Optional;

/**
 * Create a json reservation template.
 */
public class GenerateJsonReservationCommand implements CommandExecutor {
    // File path
    private final String filePath;

    public GenerateJsonReservationCommand(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        Optional<String> template = ResourceUtils.createReservationTemplate();
        if (template.isPresent()) {
            byte[] content = template.get().getBytes(StandardCharsets.UTF_8);
            try {
                Path output = Paths.get(filePath);
                // Creates the file or overwrites an existing one from the start, truncating any
                // old content.
                Files.write(output, content, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
                System.out.println("Reservation template written to " + output.toAbsolutePath());
            } catch (IOException e) {
                // Write failures are printed and execute returns normally.
                System.err.println("Unable to write: " + e.getLocalizedMessage());
            }
        } else {
            // A missing template resource becomes a usage error, which Main handles through
            // showHelp and exit status 1.
            throw new ArgumentUsageException("Reservation template is not available");
        }
    }
}

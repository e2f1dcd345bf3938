/*
 * Reads files named by the user and turns every problem into an ArgumentUsageException.
 * fileJsonContents calls fileTextContents, which calls fileContents; it then runs validateAsJSON,
 * which parses the text with a shared ObjectMapper only to check the syntax, and returns the text
 * unchanged.
 */
package com.tellenix.lm.tools.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellenix.lm.tools.exceptions.ArgumentUsageException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

public class FileIO {

    private static ObjectMapper objectMapper = StdObjectMapper.create();

    public static String fileTextContents(String filePath) {
        // Decodes the bytes as UTF-8. Through the String constructor, malformed byte sequences
        // become replacement characters instead of errors.
        return new String(fileContents(filePath), StandardCharsets.UTF_8);
    }

    public static String fileJsonContents(String filePath) {
        String json = fileTextContents(filePath);
        Optional<String> error = validateAsJSON(json);
        if (error.isPresent())
            throw new ArgumentUsageException(error.get());
        return json;
    }

    public static byte[] fileContents(String filePath) {
        Path path = Paths.get(filePath);
        // Existence and readability are checked separately so the message says which one failed.
        // An IOException during the read itself, for example if the file changes after these
        // checks, is wrapped with its cause.
        if (!Files.isRegularFile(path))
            throw new ArgumentUsageException(filePath + " does not exist, or is not a file.");
        if (!Files.isReadable(path))
            throw new ArgumentUsageException(filePath + " is not readable.");
        byte[] contents;
        try {
            contents = Files.readAllBytes(path);
        } catch (IOException e) {
            throw new ArgumentUsageException(filePath + " could not be read.", e);
        }
        return contents;
    }

    public static Optional<String> validateAsJSON(String candidate) {
        try {
            // The parsed tree is thrown away; only whether parsing throws matters.
            objectMapper.readTree(candidate);
            return Optional.empty();
        } catch (IOException e) {
            return Optional.of(e.getLocalizedMessage());
        }
    }
}

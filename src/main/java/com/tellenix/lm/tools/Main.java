/*
 * Entry point that parses the arguments, builds the HTTP layer over the shared CommandOptions and
 * runs the chosen command. Each failure type becomes a console message and an exit status. Usage
 * problems exit with 1 through showHelp, while HTTPS setup, connection and server API errors print
 * to standard error and exit with 2.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.tools.exceptions.ApiErrorException;
import com.tellenix.lm.tools.exceptions.ArgumentUsageException;
import com.tellenix.lm.tools.exceptions.HttpException;
import com.tellenix.lm.tools.exceptions.HttpSslException;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.ResourceUtils;

import java.util.Optional;

/**
 * A command line tool to operate against a TelleNix Operations or FNE license server.
 *
 */
public class Main {
    /**
     * Main entry point.
     *
     * @param argv Arguments.
     */
    public static void main(String[] argv) {
        // Declared outside the try so the finally block can shut it down; it stays null if
        // ArgumentExecutor throws during construction.
        HttpOperations http = null;
        try {
            CommandOptions options = new CommandOptions();
            ArgumentExecutor argExecutor = new ArgumentExecutor(argv);
            http = new HttpOperations(options);
            argExecutor.run(options, http);
        } catch (ArgumentUsageException e) {
            showHelp(e.getLocalizedMessage(), e.isHelpRequested());
        } catch (HttpSslException e) {
            System.err.println("A problem was encountered when initializing HTTPS: " + e.getLocalizedMessage());
            if (e.getCause() != null) {
                System.err.println("  Caused by: " + e.getCause().getLocalizedMessage());
            }
            // The extra HTTPS guidance is printed only if that help resource could be loaded.
            Optional<String> httpsHelp = ResourceUtils.createHttpsHelpText();
            httpsHelp.ifPresent(System.err::println);
            System.exit(2);
        } catch (HttpException e) {
            System.err.println("A problem was encountered when connecting to the server: " + e.getLocalizedMessage());
            if (e.getCause() != null) {
                System.err.println("  Caused by: " + e.getCause().getLocalizedMessage());
            }
            System.exit(2);
        } catch (ApiErrorException e) {
            System.err.println("Server responded with a " + e.getResponseCode() + " and an error message of:\n" + e.getApiError());
            System.exit(2);
        } finally {
            if (http != null) {
                http.shutdown();
            }
        }
    }

    private static void showHelp(String intro, boolean fullHelp) {
        System.out.println(intro);
        System.out.println();
        // A help request shows the full help text; any other usage error shows the short text
        // after its message.
        Optional<String> help = fullHelp ? ResourceUtils.createFullHelpText() : ResourceUtils.createHelpText();
        if (help.isPresent()) {
            System.out.println(help.get());
        } else {
            System.out.println("Help text not available");
        }
        // Status 1 covers both explicit help requests and argument errors.
        System.exit(1);
    }


}

/*
 * Loads text resources from the classpath into strings, one public method per fixed resource path,
 * each delegating to a single private reader. A missing resource or a read failure both give an
 * empty Optional instead of an exception.
 */
package com.tellenix.lm.tools.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Optional;

public class ResourceUtils {
  private ResourceUtils() {
  }

  private static Optional<String> resourceAsText(String name) {
    try (InputStream in = ResourceUtils.class.getResourceAsStream(name); ) {
      if (null == in) {
        return Optional.empty();
      }
      // The reader uses the platform default charset and adds '\n' after each line, so CRLF
      // endings become LF and an unterminated last line still gains one; an empty resource gives
      // an empty string, not an empty Optional.
      BufferedReader reader = new BufferedReader(new InputStreamReader(in));
      StringBuilder out = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        out.append(line);
        out.append('\n');
      }
      return Optional.of(out.toString());
    } catch (IOException ex) {
      return Optional.empty();
    }
  }

  public static Optional<String> createHelpText() {
    return resourceAsText("/help.txt");
  }

  public static Optional<String> createFullHelpText() {
    return resourceAsText("/full-help.txt");
  }

  public static Optional<String> createReservationTemplate() {
    return resourceAsText("/reservation-template.txt");
  }
  public static Optional<String> createHttpsHelpText() {
    return resourceAsText("/https-help.txt");
  }
}

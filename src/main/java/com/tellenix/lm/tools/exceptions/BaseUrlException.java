/*
 * Usage error for a missing or unusable base URL; the message names the bad value, or says none
 * was given when it is null, then explains how to supply one.
 */
package com.tellenix.lm.tools.exceptions;

public class BaseUrlException extends ArgumentUsageException {

  private static String reason(String baseUrl) {
    if (baseUrl != null) {
      return "Base URL " + baseUrl + " is invalid.";
    }
    return "Base URL has not been specified.";
  }

  public BaseUrlException(String baseUrl) {
    super(
        reason(baseUrl)
            + "\nPlease provide a valid Server Base URL or\n"
            + "set the environment variable FLEXNETLS_BASEURL correctly\n"
            + "  e.g FLEXNETLS_BASEURL=http://localhost:7070/api/1.0/instances/~." );
  }
}

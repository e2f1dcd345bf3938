/*
 * Unchecked exception for command-line usage errors; the help flag is false in every constructor
 * except the one that takes it as a parameter.
 */
package com.tellenix.lm.tools.exceptions;

public class ArgumentUsageException extends RuntimeException {

  private final boolean helpRequested;

  public ArgumentUsageException(String message) {
    super(message);
    helpRequested = false;
  }

  public ArgumentUsageException(String message, boolean helpRequested) {
    super(message);
    this.helpRequested = helpRequested;
  }

  public ArgumentUsageException(String message, Throwable cause) {
    super(message, cause);
    helpRequested = false;
  }

  public boolean isHelpRequested() {
    return helpRequested;
  }
}

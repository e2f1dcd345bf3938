/*
 * Validates a server base URL when the command is built and, on execution, stores it in the
 * command options without sending any HTTP request.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.exceptions.BaseUrlException;
import com.tellenix.lm.tools.http.HttpOperations;

import org.apache.commons.lang3.StringUtils;

public class ServerCommand implements CommandExecutor {

  private final String baseUrl;

  public ServerCommand(String baseUrl) {

    // Blank values are rejected, and so are values starting with "-", which look like an option
    // flag rather than a URL.
    if (StringUtils.isBlank(baseUrl) || baseUrl.startsWith("-")) {
      throw new BaseUrlException(baseUrl);
    }
    this.baseUrl = baseUrl;
  }

  @Override
  public void execute(CommandOptions options, HttpOperations http) {
    options.setBaseUrl(baseUrl);
  }
}

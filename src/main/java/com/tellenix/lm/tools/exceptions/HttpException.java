/*
 * Unchecked exception for failed HTTP exchanges; the response code stays 0 unless the constructor
 * that takes a code is used.
 */
package com.tellenix.lm.tools.exceptions;

public class HttpException extends RuntimeException {
  private int responseCode = 0;

  public HttpException(String msg) {
    super(msg);
  }

  public HttpException(String msg, int responseCode) {
    super(msg);
    this.responseCode = responseCode;
  }

  public HttpException(String msg, Throwable cause) {
    super(msg, cause);
  }

  public int getResponseCode() {
    return responseCode;
  }
}

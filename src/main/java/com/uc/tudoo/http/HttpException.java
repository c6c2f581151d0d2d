/*
 * An IOException that can carry an HTTP status code for failures passed to response callbacks.
 */
package com.uc.tudoo.http;

import java.io.IOException;

public class HttpException extends IOException {

  /**
   * Zero unless one of the two code-taking constructors set it.
   */
  private int code;

  public HttpException() {
    super();
  }

  public HttpException(String message) {
    super(message);
  }

  public HttpException(Throwable cause) {
    // Uses the cause's toString as the message, or null when there is no cause.
    super(cause == null ? null : cause.toString(), cause);
  }

  public HttpException(int code, String message) {
    super(message);
    this.code = code;
  }

  public HttpException(int code, Throwable cause) {
    super(cause);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
